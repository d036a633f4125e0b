/*
 * Lets the user draw, edit and label the angle between two line segments in a view. Points live in
 * dataProj as normalized projected coordinates and in dataWorld as world copies: 0 and 2 end the
 * first segment with 1 as its midpoint, 3 and 5 end the second segment with 4 as its midpoint, and
 * 6 is the label. During creation the touch handlers count releases in upcount, Magic turns each
 * stroke or tap into points through add, and check finishes the shape, snaps touching endpoints
 * with closedCheck and calls saveMe. After creation the button mouse handlers hit-test with
 * isThisYours and route drags to move, moveSpecial or moveIndex, which refresh world copies, label
 * text and helper lines as each case needs. Every dotted helper point has a projected and a world
 * field, and ProjectedToWorld and WorldToProjected convert only the set that the current inner,
 * closed or open mode draws.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERCamera;
import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERTileView;
import com.calretro.epvlib.view.ERWidget;

public class AnnotationCoban extends AnnotationBase {

	public AnnotationCoban(ERMobileView host, ERWidget parent) {
		super(host, parent);
		// Sets the inherited type code to 1 for this annotation kind.
		annotationType = 1;
	}

	@Override
	protected void ProjectedToWorld(ERCamera pView, Matrix4x4f mInvOrientation) {
		// The base class converts the seven main points first; this override then converts only
		// the helpers of the current mode, because inner-angle mode draws none and the open-mode
		// fields stay null while noDottedCrossP is true.
		super.ProjectedToWorld(pView, mInvOrientation);

		Matrix4x4f p2w = pView.GetProjToWorld(mInvOrientation);
		if (!inner_angle) {
			if (closed) {
				dottedEndW = p2w.tra_h(dottedEndP);
				dottedMidW = p2w.tra_h(dottedMidP);
				dottedStartW = p2w.tra_h(dottedStartP);
				dottedPartW = p2w.tra_h(dottedPartP);
				linePartW = p2w.tra_h(linePartP);
			}
			else {
				if (!noDottedCrossP) {
					dottedCrossW = p2w.tra_h(dottedCrossP);
					line1CloseW = p2w.tra_h(line1CloseP);
					line2CloseW = p2w.tra_h(line2CloseP);
					line1MidW = p2w.tra_h(line1MidP);
					line2EndW = p2w.tra_h(line2EndP);
					line1PartW = p2w.tra_h(line1PartP);
					line2PartW = p2w.tra_h(line2PartP);
					angleCrossW = p2w.tra_h(angleCrossP);
				}
			}
		}
	}

	@Override
	protected void WorldToProjected(ERCamera pView, Matrix4x4f mOrientation) {
		// Mirror of ProjectedToWorld, with the same mode guards, so helper lines follow the main
		// points when the world is re-projected after a camera or orientation change.
		super.WorldToProjected(pView, mOrientation);

		Matrix4x4f w2p = pView.GetWorldToProjected(mOrientation);

		if (!inner_angle) {
			if (closed) {
				dottedEndP = w2p.tra_h(dottedEndW);
				dottedMidP = w2p.tra_h(dottedMidW);
				dottedStartP = w2p.tra_h(dottedStartW);
				dottedPartP = w2p.tra_h(dottedPartW);
				linePartP = w2p.tra_h(linePartW);
			}
			else {
				if (!noDottedCrossP) {
					dottedCrossP = w2p.tra_h(dottedCrossW);
					line1CloseP = w2p.tra_h(line1CloseW);
					line2CloseP = w2p.tra_h(line2CloseW);
					line1MidP = w2p.tra_h(line1MidW);
					line2EndP = w2p.tra_h(line2EndW);
					line1PartP = w2p.tra_h(line1PartW);
					line2PartP = w2p.tra_h(line2PartW);
					angleCrossP = w2p.tra_h(angleCrossW);
				}
			}
		}
	}

	public void toggleAngle() {
		// Switches between the inner and the outer reading of the angle. The cached nearest point
		// is marked stale, the label is moved to fit the new mode, and makeLabel runs last because
		// the text it builds depends on inner_angle.
		inner_angle = !inner_angle;
		noNearestProj = true;
		noNearestWorld = true;
		if (inner_angle)
			moveLabelInside();
		else
			moveLabelOutside();
		makeLabel();
	}

	// auxilary lines for closed angle
	private Vector3f dottedEndP = null;
	/**
	 * Helpers for a closed angle, kept in projected (P) and world (W) pairs: an extension of one
	 * segment past the shared vertex, a quarter point on each arm, and an apex between them for
	 * the label connector.
	 */
	private Vector3f dottedMidP = null;
	private Vector3f dottedStartP = null;
	private Vector3f dottedPartP = null;
	private Vector3f linePartP = null;
	private Vector3f dottedEndW = null;
	private Vector3f dottedMidW = null;
	private Vector3f dottedStartW = null;
	private Vector3f dottedPartW = null;
	private Vector3f linePartW = null;
	// auxilary lines for open angle
	private Vector3f dottedCrossP = null;
	/**
	 * True until makeOpenDotted finds a crossing of the two lines, and again whenever
	 * lineIntersect reports none. Every read of the open-angle helpers is guarded by it, because
	 * they stay null until a crossing has been computed.
	 */
	private boolean noDottedCrossP = true;
	private Vector3f dottedCrossW = null;
	private Vector3f line1CloseP = null;
	private Vector3f line1CloseW = null;
	private Vector3f line2CloseP = null;
	private Vector3f line2CloseW = null;
	private Vector3f line1MidP = null;
	private Vector3f line1MidW = null;
	private Vector3f line2EndP = null;
	private Vector3f line2EndW = null;
	private Vector3f line1PartP = null;
	private Vector3f line1PartW = null;
	private Vector3f line2PartP = null;
	private Vector3f line2PartW = null;
	private Vector3f angleCrossP = null;
	private Vector3f angleCrossW = null;

	// line for angle
	private boolean line1 = true;

	// dist of auxilary lines for open angle
	private float line1dist = 0.2f;

	// makes the dots for a closed angle
	private void makeClosedDotted() {

		// ind1 and ind2 are the ends of the segment that is extended past the vertex; o1 and o2
		// are the ends of the other segment. With line1 true, the swap makes o1 the joined end of
		// the second segment whenever that end is 3, and o1 stays 5 otherwise, so o1 is always the
		// vertex side.
		int ind1, ind2, o1, o2;
		if (line1) {
			ind1 = 0;
			ind2 = 2;
			o1 = 5;
			o2 = 3;
			if (joined[0] == 3 || joined[1] == 3) {
				int tmp = o1;
				o1 = o2;
				o2 = tmp;
			}
		}
		else {
			ind1 = 3;
			ind2 = 5;
			o1 = 5;
			o2 = 3;
			if (joined[0] == 5 || joined[1] == 5) {
				int tmp = o1;
				o1 = o2;
				o2 = tmp;
			}
		}

		// The dotted extension starts at the joined end and is the segment mirrored through it.
		// For example, with ind1 at (0,0) and ind2 at (0.4,0), dottedEndP is (-0.4,0).
		if (joined[0] == ind1 || joined[1] == ind1) {
			dottedStartP = dataProj.get(ind1);
			dottedEndP = (dataProj.get(ind1).add(dataProj.get(ind1).sub(dataProj.get(ind2))));
			linePartP = new Vector3f(
					(dataProj.get(o1).x * 3 + dataProj.get(o2).x) / 4,
					(dataProj.get(o1).y * 3 + dataProj.get(o2).y) / 4,
					0);
		}
		else {

			dottedStartP = dataProj.get(ind2);
			dottedEndP = (dataProj.get(ind2).add(dataProj.get(ind2).sub(dataProj.get(ind1))));
			linePartP = new Vector3f(
					(dataProj.get(o1).x * 3 + dataProj.get(o2).x) / 4,
					(dataProj.get(o1).y * 3 + dataProj.get(o2).y) / 4,
					0);

		}
		// closedCheck snaps the joined end onto the vertex, so len is a quarter of the other
		// segment's length. The next steps place dottedPartP at that same distance along the
		// extension, which keeps both arms of the dotted arc equidistant from the vertex.
		float len = linePartP.sub(dottedStartP).len();

		dottedPartP = new Vector3f(
				(dottedStartP.x * 3 + dottedEndP.x) / 4,
				(dottedStartP.y * 3 + dottedEndP.y) / 4, 0);
		dottedPartP = dottedPartP.sub(dottedStartP);
		dottedPartP.nrm();
		dottedPartP.scl(len);
		dottedPartP = dottedStartP.add(dottedPartP);

		// Example: vertex (0,0), extension end (-0.4,0), other segment to (0,0.8). This gives
		// linePartP (0,0.2) and len 0.2, the quarter point (-0.1,0) rescales to dottedPartP
		// (-0.2,0), and their midpoint (-0.1,0.1) is pushed to (-0.2,0.2).
		dottedMidP = new Vector3f(
				(linePartP.x + dottedPartP.x) / 2,
				(linePartP.y + dottedPartP.y) / 2,
				0);
		// Doubles the midpoint's distance from the vertex, so the apex where the two dotted arms
		// meet sits outside the corner.
		dottedMidP = dottedMidP.add(dottedMidP.sub(dottedStartP));

	}

	private void makeOpenDotted() {

		// lineIntersect writes the meeting point of the lines through 0–2 and 3–5 into
		// dottedCrossP; a false result leaves the open helpers unbuilt and selects the fallback
		// label placement at the end.
		dottedCrossP = new Vector3f();

		noDottedCrossP = !JMathUtils.lineIntersect(dottedCrossP, dataProj.get(0).x, dataProj.get(0).y, dataProj.get(2).x, dataProj.get(2).y,
				dataProj.get(3).x, dataProj.get(3).y, dataProj.get(5).x, dataProj.get(5).y);

		Vector3f line2FarP = null;
		Vector3f tpos = null;
		if (!noDottedCrossP) {
			// The segment whose midpoint lies nearer the projected origin (the view centre) takes
			// the line-1 role, and the other segment takes the line-2 role. For each segment the
			// endpoint nearer the crossing becomes its Close point; the line-2 segment also keeps
			// its far end, which sets a direction.
			boolean line_1 = dataProj.get(1).len() <= dataProj.get(4).len();
			if (dataProj.get(0).dist(dottedCrossP) < dataProj.get(2).dist(dottedCrossP)) {
				if (line_1)
					line1CloseP = dataProj.get(0).cpy();
				else {
					line2CloseP = dataProj.get(0).cpy();
					line2FarP = dataProj.get(2).cpy();
				}
			}
			else {
				if (line_1)
					line1CloseP = dataProj.get(2).cpy();
				else {
					line2CloseP = dataProj.get(2).cpy();
					line2FarP = dataProj.get(0).cpy();
				}
			}
			if (dataProj.get(3).dist(dottedCrossP) < dataProj.get(5).dist(dottedCrossP)) {
				if (line_1) {
					line2CloseP = dataProj.get(3).cpy();
					line2FarP = dataProj.get(5).cpy();
				}
				else
					line1CloseP = dataProj.get(3).cpy();
			}
			else {
				if (line_1) {
					line2CloseP = dataProj.get(5).cpy();
					line2FarP = dataProj.get(3).cpy();
				}
				else
					line1CloseP = dataProj.get(5).cpy();
			}

			float len = line1dist;

			// line1MidP lies on the line-1 segment at distance len (0.2) from the crossing.
			// Example: crossing (0,0), line1CloseP (1,0), fulllen 1 gives (0.2,0). If line1CloseP
			// sits exactly on the crossing, fulllen is 0 and both coordinates become 0/0, which is
			// NaN.
			float fulllen = (float) dottedCrossP.dist(line1CloseP);
			line1MidP = new Vector3f(
					(len * line1CloseP.x + (fulllen - len) * dottedCrossP.x) / fulllen,
					(len * line1CloseP.y + (fulllen - len) * dottedCrossP.y) / fulllen,
					0);

			line2EndP = line2CloseP.sub(line2FarP);
			line2EndP.nrm();
			line2EndP.scl(len);
			line2EndP = dottedCrossP.add(line2EndP);

			// Both Part points are midpoints, len/2 from the crossing, and they serve as the ends
			// of the small dotted arc.
			line1PartP = new Vector3f(
					(line1MidP.x + dottedCrossP.x) / 2,
					(line1MidP.y + dottedCrossP.y) / 2,
					0);
			line2PartP = new Vector3f(
					(line2EndP.x + dottedCrossP.x) / 2,
					(line2EndP.y + dottedCrossP.y) / 2,
					0);

			// check switch of dimension lines
			Vector3f line2PartMP = dottedCrossP.add(dottedCrossP.sub(line2PartP));
			// The mirror of line2PartP through the crossing is compared with line2PartP by their
			// distance to line1PartP, after both are mapped through p2w_f. Whichever point lies
			// farther away is kept, so the arc spans the wider side of the two lines.
			float[] arrB = p2w_f(line2PartP);
			float[] arrM = p2w_f(line2PartMP);
			float[] arrRef = p2w_f(line1PartP);
			float dist1 = JMathUtils.JSqrt((arrB[0] - arrRef[0])
					* (arrB[0] - arrRef[0]) + (arrB[1] - arrRef[1])
					* (arrB[1] - arrRef[1]));
			float dist2 = JMathUtils.JSqrt((arrM[0] - arrRef[0])
					* (arrM[0] - arrRef[0]) + (arrM[1] - arrRef[1])
					* (arrM[1] - arrRef[1]));
			if (dist2 > dist1) {
				line2PartP = line2PartMP;
			}

			// angleCrossP starts as the midpoint of the two arc ends and is then pushed out to
			// twice its distance from the crossing. The label goes a further 0.2 beyond it along
			// the same direction.
			angleCrossP = new Vector3f(
					(line1PartP.x + line2PartP.x) / 2,
					(line1PartP.y + line2PartP.y) / 2,
					0);
			angleCrossP = angleCrossP.add(angleCrossP.sub(dottedCrossP));

			Vector3f dist = angleCrossP.sub(dottedCrossP);
			dist.nrm();
			dist.scl(0.2f);
			tpos = angleCrossP.add(dist);

			// keep the label inside the view
			if (!((JMathUtils.JAbs(tpos.x) <= 0.9f) && (JMathUtils.JAbs(tpos.y) <= 0.9f))) {
				if (tpos.x > 0.9f)
					tpos.x = 0.9f;
				if (tpos.x < -0.9f)
					tpos.x = -0.9f;
				if (tpos.y > 0.9f)
					tpos.y = 0.9f;
				if (tpos.y < -0.9f)
					tpos.y = -0.9f;
			}
			// After clamping, the label is stored only in projected form, and callers such as
			// moveLabelOutside convert it to world coordinates. For example, a label at (1.2,0.5)
			// is stored as (0.9,0.5).
			dataProj.set(6, tpos);
		}
		// Fallback when the two lines do not cross: the label goes 0.2 beyond the midpoint nearer
		// the origin, pointing away from the other midpoint. Example: close (0,0.1), far (0,0.5)
		// gives a direction of (0,-1) and a label at (0,-0.1).
		if (noDottedCrossP) {
			Vector3f close, far;
			if (dataProj.get(1).len() <= dataProj.get(4).len()) {
				close = dataProj.get(1);
				far = dataProj.get(4);
			}
			else {
				close = dataProj.get(4);
				far = dataProj.get(1);
			}
			Vector3f dist = close.sub(far);
			dist.nrm();
			dist.scl(0.2f);
			dataProj.set(6, close.add(dist));
		}
	}

	/**
	 * Rebuilds the open-angle helpers and the label from the dottedCrossP left by the last
	 * makeOpenDotted, without intersecting the lines again. Unlike makeOpenDotted, it compares the
	 * mirrored arc end in projected units and writes all world copies itself. It does nothing when
	 * no crossing is known.
	 */
	private void checkSwitch() {

		if (noDottedCrossP)
			return;

		Vector3f line2FarP = null;
		Vector3f tpos = null;
		boolean line_1 = dataProj.get(1).len() <= dataProj.get(4).len();
		if (dataProj.get(0).dist(dottedCrossP) < dataProj.get(2).dist(dottedCrossP)) {
			if (line_1)
				line1CloseP = dataProj.get(0).cpy();
			else {
				line2CloseP = dataProj.get(0).cpy();
				line2FarP = dataProj.get(2).cpy();
			}
		}
		else {
			if (line_1)
				line1CloseP = dataProj.get(2).cpy();
			else {
				line2CloseP = dataProj.get(2).cpy();
				line2FarP = dataProj.get(0).cpy();
			}
		}
		if (dataProj.get(3).dist(dottedCrossP) < dataProj.get(5).dist(dottedCrossP)) {
			if (line_1) {
				line2CloseP = dataProj.get(3).cpy();
				line2FarP = dataProj.get(5).cpy();
			}
			else
				line1CloseP = dataProj.get(3).cpy();
		}
		else {
			if (line_1) {
				line2CloseP = dataProj.get(5).cpy();
				line2FarP = dataProj.get(3).cpy();
			}
			else
				line1CloseP = dataProj.get(5).cpy();
		}

		float len = line1dist;

		float fulllen = (float) dottedCrossP.dist(line1CloseP);
		line1MidP = new Vector3f(
				(len * line1CloseP.x + (fulllen - len) * dottedCrossP.x) / fulllen,
				(len * line1CloseP.y + (fulllen - len) * dottedCrossP.y) / fulllen,
				0);

		line2EndP = line2CloseP.sub(line2FarP);
		line2EndP.nrm();
		line2EndP.scl(len);
		line2EndP = dottedCrossP.add(line2EndP);

		line1PartP = new Vector3f(
				(line1MidP.x + dottedCrossP.x) / 2,
				(line1MidP.y + dottedCrossP.y) / 2,
				0);
		line2PartP = new Vector3f(
				(line2EndP.x + dottedCrossP.x) / 2,
				(line2EndP.y + dottedCrossP.y) / 2,
				0);

		// check switch of dimension lines
		Vector3f l2mirror = dottedCrossP.add(dottedCrossP.sub(line2PartP));
		// When the mirrored arc end lies farther from line1PartP, it is used instead, and the
		// switch is written to the client log when an editor view is attached.
		if (l2mirror.dist(line1PartP) > line2PartP.dist(line1PartP)) {
			if (editor != null) {
				editor.myApp.clientLog("switch!");
			}
			line2PartP = l2mirror;
		}

		angleCrossP = new Vector3f(
				(line1PartP.x + line2PartP.x) / 2,
				(line1PartP.y + line2PartP.y) / 2,
				0);
		angleCrossP = angleCrossP.add(angleCrossP.sub(dottedCrossP));

		Vector3f dist = angleCrossP.sub(dottedCrossP);
		dist.nrm();
		dist.scl(0.2f);
		tpos = angleCrossP.add(dist);

		if (!((JMathUtils.JAbs(tpos.x) <= 0.9f) && (JMathUtils.JAbs(tpos.y) <= 0.9f))) {
			if (tpos.x > 0.9f)
				tpos.x = 0.9f;
			if (tpos.x < -0.9f)
				tpos.x = -0.9f;
			if (tpos.y > 0.9f)
				tpos.y = 0.9f;
			if (tpos.y < -0.9f)
				tpos.y = -0.9f;
		}
		dataProj.set(6, tpos);

		// Syncs every open helper and the label into world coordinates, so the caller needs no
		// separate ProjectedToWorld pass.
		Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
		dottedCrossW = p2w.tra_h(dottedCrossP);
		line1CloseW = p2w.tra_h(line1CloseP);
		line2CloseW = p2w.tra_h(line2CloseP);
		line1MidW = p2w.tra_h(line1MidP);
		line2EndW = p2w.tra_h(line2EndP);
		line1PartW = p2w.tra_h(line1PartP);
		line2PartW = p2w.tra_h(line2PartP);
		angleCrossW = p2w.tra_h(angleCrossP);
		dataWorld.set(6, p2w.tra_h(dataProj.get(6)));
	}

	private void moveLabelOutside() {
		// For a closed angle, the helpers are rebuilt and the label is placed 0.2 beyond
		// dottedMidP on the ray from the vertex. With start (0,0) and mid (-0.2,0.2), the distance
		// is about 0.283, so the label lands near (-0.341,0.341).
		if (closed) {
			int mid;
			if (line1)
				mid = 4;
			else
				mid = 1;

			makeClosedDotted();

			// dmid minus the start is twice (mid - start), so after nrm it is just the unit
			// direction from the vertex through the apex. The scl then sets the final distance.
			Vector3f dmid = dottedMidP.add(dottedMidP.sub(dottedStartP));
			dmid = dmid.sub(dottedStartP);
			dmid.nrm();
			dmid.scl(dottedMidP.sub(dottedStartP).len() + 0.2f);
			dmid = dottedStartP.add(dmid);

			dataProj.set(6, dmid);
			Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
			dataWorld.set(6, p2w.tra_h(dataProj.get(6)));

			dottedStartW = p2w.tra_h(dottedStartP);
			dottedEndW = p2w.tra_h(dottedEndP);
			dottedMidW = p2w.tra_h(dottedMidP);
			dottedPartW = p2w.tra_h(dottedPartP);
			linePartW = p2w.tra_h(linePartP);
		}
		else {
			// makeOpenDotted has already set label index 6 for either outcome, so only world
			// copies remain to be made here; the helper copies are guarded because they are null
			// when no crossing exists.
			makeOpenDotted();
			Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);

			if (!noDottedCrossP) {
				dottedCrossW = p2w.tra_h(dottedCrossP);
				line1CloseW = p2w.tra_h(line1CloseP);
				line2CloseW = p2w.tra_h(line2CloseP);
				line1MidW = p2w.tra_h(line1MidP);
				line2EndW = p2w.tra_h(line2EndP);
				line1PartW = p2w.tra_h(line1PartP);
				line2PartW = p2w.tra_h(line2PartP);
				angleCrossW = p2w.tra_h(angleCrossP);
			}
			dataWorld.set(6, p2w.tra_h(dataProj.get(6)));
		}

	}

	private void moveLabelInside() {
		// In inner mode the label sits midway between the two segment midpoints, matching the
		// dotted 1–6–4 path that UpdateView draws.
		dataProj.set(6, dataProj.get(1).avg(dataProj.get(4)));
		Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
		dataWorld.set(6, p2w.tra_h(dataProj.get(6)));
	}

	private boolean closed = false;
	/**
	 * Holds the coinciding pair written by closedCheck as [end of first segment, end of second
	 * segment], so joined[0] is 0 or 2 and joined[1] is 3 or 5. It stays {-1,-1} until the first
	 * snap, and it keeps the old pair after the ends separate again.
	 */
	private int[] joined = { -1, -1 };

	public void setClosed(boolean isClosed) {
		this.closed = isClosed;
	}

	public void setJoined(int[] joinedIndices) {
		// Stores the caller's array itself, so later writes by closedCheck show up in that array.
		this.joined = joinedIndices;
	}

	public boolean closedCheck() {
		// Tests the end pairs in the order (0,3), (0,5), (2,3), (2,5). The first pair closer than
		// half the tolerance wins: the second segment's end is snapped onto the first segment's
		// end, and the second segment's other end is passed the snap offset through moveIndex.
		for (int i = 0; i < 3; i += 2) {
			for (int j = 3; j < 6; j += 2) {
				if (dataProj.get(i).sub(dataProj.get(j)).len() < tolerance / 2) {
					Vector3f old = dataProj.get(j).cpy();
					dataProj.set(j, dataProj.get(i));
					joined[0] = i;
					joined[1] = j;

					// Here j is reused to name the other end of the second segment, which is safe
					// only because the method returns before the loop continues.
					if (j == 5)
						j = 3;
					else
						j = 5;
					old = dataProj.get(i).sub(old);
					moveIndex(j, old);
					// Helpers are built only on the change to closed and only if none exist yet.
					// The method returns true on every snap and false after clearing closed when
					// no pair is close enough.
					if (!closed) {
						closed = true;
						if (dottedStartP == null)
							makeClosedDotted();
					}
					return true;
				}
			}
		}
		if (closed) {
			closed = false;
		}
		return false;
	}

	@Override
	public void UpdateView(ERTileView view) {
		// Projection and label work are done lazily on the first draw, because dataProj stays null
		// until makeProj runs.
		if (dataProj == null) {
			// not yet projected
			this.makeProj(view);
			closedCheck();
			this.makeLabel();
		}

		selected = (view == editor);

		makeColor(selected);

		if (selected) {
			for (int i = 0; i < dataProj.size(); i++) {
				markROI(i, color, alpha);
			}
		}

		// Draws both segments solid. Inner mode adds dotted legs from each midpoint to the label;
		// outer mode draws the closed or open helper set built by the label placement code.
		float[] f = { dataProj.get(0).x, dataProj.get(0).y, dataProj.get(2).x, dataProj.get(2).y };
		renderer.RenderLine(f, 1, color, alpha);
		f = new float[] { dataProj.get(3).x, dataProj.get(3).y, dataProj.get(5).x, dataProj.get(5).y };
		renderer.RenderLine(f, 1, color, alpha);

		if (inner_angle) {
			// print already made line
			renderer.RenderLineDotted(new float[] { dataProj.get(1).x, dataProj.get(1).y },
					new float[] { dataProj.get(6).x, dataProj.get(6).y },
					color, alpha, 0.03f, 0.03f);
			renderer.RenderLineDotted(new float[] { dataProj.get(6).x, dataProj.get(6).y },
					new float[] { dataProj.get(4).x, dataProj.get(4).y },
					color, alpha, 0.03f, 0.03f);
		}
		else {
			if (!closed && closed) {
				if (noNearestProj)
					getNearestPoint(dataWorld.get(6));

				renderer.RenderLineDotted(new float[] { nearestProj.x, nearestProj.y }, new float[] { dataProj.get(6).x, dataProj.get(6).y }, color, alpha, 0.03f, 0.03f);
			}
		}

		float fCharSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, m_Parent, m_Host.m_fOrientationAngle);
		Vector3f dif = new Vector3f(ROI_dist, 0, 0);
		// The label text is shifted right by ROI_dist so that it does not cover the label's own
		// handle.
		renderer.RenderText(this.label + sufix, 3, fCharSize, -2.0f, dataProj.get(6).add(dif), pView, mOri, color, 0.99f);

		if (!inner_angle) {
			if (closed) {
				// Print the dotted lines
				if (dottedStartP == null)
					makeClosedDotted();
				// Closed-mode drawing: the extension past the vertex, the two arc arms meeting at
				// dottedMidP, and a connector from the label to that apex.
				renderer.RenderLineDotted(new float[] { dottedStartP.x, dottedStartP.y },
						new float[] { dottedEndP.x, dottedEndP.y },
						color, alpha, 0.03f, 0.03f);
				renderer.RenderLineDotted(new float[] { dottedPartP.x, dottedPartP.y },
						new float[] { dottedMidP.x, dottedMidP.y },
						color, alpha, 0.03f, 0.03f);
				renderer.RenderLineDotted(new float[] { linePartP.x, linePartP.y },
						new float[] { dottedMidP.x, dottedMidP.y },
						color, alpha, 0.03f, 0.03f);
				renderer.RenderLineDotted(new float[] { dataProj.get(6).x, dataProj.get(6).y },
						new float[] { dottedMidP.x, dottedMidP.y },
						color, alpha, 0.03f, 0.03f);
			}
			else {
				if (!noDottedCrossP) {

					renderer.RenderLineDotted(new float[] { line2CloseP.x, line2CloseP.y },
							new float[] { dottedCrossP.x, dottedCrossP.y },
							color, alpha, 0.03f, 0.03f);
					renderer.RenderLineDotted(new float[] { line1CloseP.x, line1CloseP.y },
							new float[] { line1MidP.x, line1MidP.y },
							color, alpha, 0.03f, 0.03f);
					renderer.RenderLineDotted(new float[] { dottedCrossP.x, dottedCrossP.y },
							new float[] { line1MidP.x, line1MidP.y },
							color, alpha, 0.03f, 0.03f);
					renderer.RenderLineDotted(new float[] { dottedCrossP.x, dottedCrossP.y },
							new float[] { line2EndP.x, line2EndP.y },
							color, alpha, 0.03f, 0.03f);
					renderer.RenderLineDotted(new float[] { angleCrossP.x, angleCrossP.y },
							new float[] { line2PartP.x, line2PartP.y },
							color, alpha, 0.03f, 0.03f);
					renderer.RenderLineDotted(new float[] { angleCrossP.x, angleCrossP.y },
							new float[] { line1PartP.x, line1PartP.y },
							color, alpha, 0.03f, 0.03f);

					renderer.RenderLineDotted(new float[] { dataProj.get(6).x, dataProj.get(6).y },
							new float[] { angleCrossP.x, angleCrossP.y },
							color, alpha, 0.03f, 0.03f);
				}
			}
		}
	}

	@Override
	public int isThisYours(Vector3f pointProj, ERTileView view) {
		// Returns the first match in a fixed order: points 0 to 6 return their own index, then a
		// hit near either segment returns 7 with usedROI -1, and a miss returns -1. MouseDown adds
		// 1, so handles map to actions 1–7, a body hit to action 8 (move all), and a miss to
		// action 0.
		float d1 = pointProj.sub(dataProj.get(0)).len();
		if (d1 < tolerance) {
			usedROI = 0;
			return 0;
		}
		d1 = pointProj.sub(dataProj.get(1)).len();
		if (d1 < tolerance) {
			usedROI = 1;
			return 1;
		}
		d1 = pointProj.sub(dataProj.get(2)).len();
		if (d1 < tolerance) {
			usedROI = 2;
			return 2;
		}
		d1 = pointProj.sub(dataProj.get(3)).len();
		if (d1 < tolerance) {
			usedROI = 3;
			return 3;
		}
		d1 = pointProj.sub(dataProj.get(4)).len();
		if (d1 < tolerance) {
			usedROI = 4;
			return 4;
		}
		d1 = pointProj.sub(dataProj.get(5)).len();
		if (d1 < tolerance) {
			usedROI = 5;
			return 5;
		}

		d1 = pointProj.sub(dataProj.get(6)).len();
		if (d1 < tolerance) {
			usedROI = 6;
			return 6;
		}

		// border 1
		d1 = pointProj.sub(dataProj.get(0)).len();
		float d2 = pointProj.sub(dataProj.get(2)).len();
		// JTriangleHeight is measured against the segment's two endpoints and compared with the
		// same tolerance used for the point handles.
		if (JMathUtils.JTriangleHeight(dataProj.get(0), dataProj.get(2), pointProj) < tolerance) {
			usedROI = -1;
			return 7;
		}

		// border 2
		d1 = pointProj.sub(dataProj.get(3)).len();
		d2 = pointProj.sub(dataProj.get(5)).len();
		if (JMathUtils.JTriangleHeight(dataProj.get(3), dataProj.get(5), pointProj) < tolerance) {
			usedROI = -1;
			return 7;
		}

		// In inner mode the dotted legs 1–6 and 4–6 are also grabbable as the body; in outer mode
		// only the label's neighbourhood is checked.
		if (inner_angle) {

			// border 3
			d1 = pointProj.sub(dataProj.get(1)).len();
			d2 = pointProj.sub(dataProj.get(6)).len();
			if (JMathUtils.JTriangleHeight(dataProj.get(1), dataProj.get(6), pointProj) < tolerance) {
				usedROI = -1;
				return 7;
			}

			// border 4
			d1 = pointProj.sub(dataProj.get(4)).len();
			if (JMathUtils.JTriangleHeight(dataProj.get(4), dataProj.get(6), pointProj) < tolerance) {
				usedROI = -1;
				return 7;
			}
		}
		else {
			d2 = pointProj.sub(dataProj.get(6)).len();
			if (d2 < tolerance) {
				usedROI = -1;
				return 7;
			}

		}
		usedROI = -1;
		return -1;
	}

	@Override
	public float isThisYoursDist(Vector3f pointProj, ERTileView view) {
		// Unlike isThisYours, every candidate is checked, and the smallest distance within
		// tolerance wins, with 99999 as the no-hit sentinel. Example: tolerance 0.05, point 0 at
		// 0.02 and point 1 at 0.01 gives usedROI 1 and a return of 0.01. A winning line leaves
		// usedROI at -1.
		float ret = 99999;
		float d1 = pointProj.sub(dataProj.get(0)).len();
		if (d1 < tolerance) {
			usedROI = 0;
			ret = d1;
		}
		d1 = pointProj.sub(dataProj.get(1)).len();
		if (d1 < tolerance && d1 < ret) {
			usedROI = 1;
			ret = d1;
		}
		d1 = pointProj.sub(dataProj.get(2)).len();
		if (d1 < tolerance && d1 < ret) {
			usedROI = 2;
			ret = d1;
		}
		d1 = pointProj.sub(dataProj.get(3)).len();
		if (d1 < tolerance && d1 < ret) {
			usedROI = 3;
			ret = d1;
		}
		d1 = pointProj.sub(dataProj.get(4)).len();
		if (d1 < tolerance && d1 < ret) {
			usedROI = 4;
			ret = d1;
		}
		d1 = pointProj.sub(dataProj.get(5)).len();
		if (d1 < tolerance && d1 < ret) {
			usedROI = 5;
			ret = d1;
		}

		d1 = pointProj.sub(dataProj.get(6)).len();
		if (d1 < tolerance && d1 < ret) {
			usedROI = 6;
			ret = d1;
		}

		// border 1
		d1 = pointProj.sub(dataProj.get(0)).len();
		float d2 = pointProj.sub(dataProj.get(2)).len();
		float tmp = JMathUtils.JTriangleHeight(dataProj.get(0), dataProj.get(2), pointProj);
		if (tmp < tolerance && tmp < ret) {
			usedROI = -1;
			ret = tmp;
		}

		// border 2
		d1 = pointProj.sub(dataProj.get(3)).len();
		d2 = pointProj.sub(dataProj.get(5)).len();
		tmp = JMathUtils.JTriangleHeight(dataProj.get(3), dataProj.get(5), pointProj);
		if (tmp < tolerance && tmp < ret) {
			usedROI = -1;
			ret = tmp;
		}

		if (inner_angle) {

			// border 3
			d1 = pointProj.sub(dataProj.get(1)).len();
			d2 = pointProj.sub(dataProj.get(6)).len();
			tmp = JMathUtils.JTriangleHeight(dataProj.get(1), dataProj.get(6), pointProj);
			if (tmp < tolerance && tmp < ret) {
				usedROI = -1;
				ret = tmp;
			}

			// border 4
			d1 = pointProj.sub(dataProj.get(4)).len();
			tmp = JMathUtils.JTriangleHeight(dataProj.get(4), dataProj.get(6), pointProj);
			if (tmp < tolerance && tmp < ret) {
				usedROI = -1;
				ret = tmp;
			}
		}
		else {
			d2 = pointProj.sub(dataProj.get(6)).len();
			if (d2 < tolerance && d2 < ret) {
				usedROI = -1;
				ret = d2;
			}

		}
		if (ret != 99999) {
			return ret;
		}
		usedROI = -1;
		return -1;

	}

	private float calc_angle = 0;

	@Override
	public void makeLabel() {
		// a line of zero length has no angle
		if (dataProj.get(0).equals(dataProj.get(2))
				|| dataProj.get(3).equals(dataProj.get(5))) {
			label = "" + 0;
			calc_angle = 0;
			return;
		}
		// Direction vectors of both segments go through p2w_f. Subtracting half of m_nWidth and
		// m_nHeight re-centres the results, so the angle is taken from those re-centred components
		// rather than from normalized units.
		Vector3f v1 = dataProj.get(2).sub(dataProj.get(0));
		Vector3f v2 = dataProj.get(5).sub(dataProj.get(3));
		float[] l1 = p2w_f(v1);
		float[] l2 = p2w_f(v2);
		l1[0] -= m_nWidth / 2;
		l1[1] -= m_nHeight / 2;
		l2[0] -= m_nWidth / 2;
		l2[1] -= m_nHeight / 2;

		// The difference of the two atan2 results is converted to degrees and made positive, which
		// puts it in the range 0 to 360. Example: directions (1,0) and (0,1) give 0 - 90 = -90, so
		// the angle is 90.
		float angle = (JMathUtils.JAtan2(l1[1], l1[0]) - JMathUtils.JAtan2(l2[1], l2[0]));
		angle /= JMathUtils.PI;
		angle *= 180;
		angle = JMathUtils.JAbs(angle);

		// When the segments share an end, the raw value is folded to at most 180. Joints 0–3 and
		// 2–5 give vectors that both point away from, or both toward, the vertex. Joints 0–5 and
		// 2–3 give one of each, so the supplement is taken.
		if (closed) {
			if (angle > 180)
				angle = 360 - angle;
			if (joined[0] == 0 && joined[1] == 5 || joined[0] == 2 && joined[1] == 3)
				angle = 180 - angle;
		}
		else {
			// Open segments have no preferred side, so the value is folded into 0 to 90. For
			// example, 250 becomes 70 and 120 becomes 60.
			if (angle > 180)
				angle -= 180;
			else if (angle > 90)
				angle = 180 - angle;
		}
		// calc_angle keeps the inner value, while the label shows 180 minus it in outer mode,
		// rounded by roundFloat with 2.
		calc_angle = angle;
		if (!inner_angle)
			angle = 180 - angle;
		label = "" + roundFloat(angle, 2);
	}

	protected void moveSpecial(int i, Vector3f v) {
		// middle of main line
		if (i == 1) {
			moveIndex(0, v);
			moveIndex(1, v);
			moveIndex(2, v);
			if (closedCheck())
				this.ProjectedToWorld(pView, mInvOri);
			makeLabel();
		}
		else if (i == 4) {
			moveIndex(3, v);
			moveIndex(4, v);
			moveIndex(5, v);
			if (closedCheck())
				this.ProjectedToWorld(pView, mInvOri);
			makeLabel();
		}
		// endpoints 0, 2 of the first line and 3, 5 of the second
		else if (i == 0 || i == 2 || i == 3 || i == 5) {
			// o is the opposite end of the same segment.
			int o;
			if (i == 0)
				o = 2;
			else if (i == 2)
				o = 0;
			else if (i == 3)
				o = 5;
			else
				o = 3;
			// If the opposite end is the shared vertex, only i moves and the midpoint is
			// recomputed at (i+o)/2, which is 1 for ends 0 and 2 and 4 for ends 3 and 5, so the
			// arm pivots on the vertex.
			if (closed && (o == joined[0] || o == joined[1])) {
				moveIndex(i, v);
				Vector3f mid = dataProj.get(i).add(dataProj.get(o));
				mid.scl(0.5f);
				dataProj.set(((i + o) / 2), mid);
			}
			else {
				// Otherwise both ends move by equal and opposite amounts, which keeps the midpoint
				// fixed. v is negated in place, so the caller's vector changes.
				moveIndex(i, v);
				v.scl(-1);
				moveIndex(o, v);
				closedCheck();
			}
			this.ProjectedToWorld(pView, mInvOri);
			makeLabel();
		}

		// Outer helpers depend on every endpoint, so they and the label are rebuilt after any
		// handle drag, and then the nearest point is refreshed for the new label position.
		if (!inner_angle)
			moveLabelOutside();

		getNearestPoint(dataWorld.get(6));
	}

	protected void move(Vector3f offset) {
		// Subtracts the offset from all seven points and every existing helper. MouseMove passes
		// w2p(previous) minus w2p(current), so subtracting it moves the shape along with the
		// pointer.
		for (int i = 0; i < 7; i++) {
			dataProj.set(i, dataProj.get(i).sub(offset));
		}
		if (!noNearestProj)
			nearestProj = nearestProj.sub(offset);
		if (closed) {
			dottedStartP = dottedStartP.sub(offset);
			dottedEndP = dottedEndP.sub(offset);
			dottedMidP = dottedMidP.sub(offset);
			dottedPartP = dottedPartP.sub(offset);
			linePartP = linePartP.sub(offset);
		}
		else if (!noDottedCrossP) {
			dottedCrossP = dottedCrossP.sub(offset);
			line1CloseP = line1CloseP.sub(offset);
			line2CloseP = line2CloseP.sub(offset);
			line1MidP = line1MidP.sub(offset);
			line2EndP = line2EndP.sub(offset);
			line1PartP = line1PartP.sub(offset);
			line2PartP = line2PartP.sub(offset);
			angleCrossP = angleCrossP.sub(offset);
		}

		this.ProjectedToWorld(pView, mInvOri);
	}

	@Override
	protected Vector3f getNearestPoint(Vector3f v) {
		// project the point onto both lines and take the one closest to the label
		Vector3f vt = dataProj.get(6);
		Vector3f inter = new Vector3f();

		Matrix4x4f w2p = pView.GetWorldToProjected(mOri);

		// first line
		Vector3f p1 = dataWorld.get(0);
		Vector3f p2 = dataWorld.get(2);

		Vector3f n = new Vector3f(p2.x - p1.x, p2.y - p1.y, 0);
		// nr and nr2 rotate the world direction of the segment by +90 and -90 degrees, giving
		// (-n.y, n.x) and (n.y, -n.x). Scaled by 20, they form a long normal through v that is
		// projected and strictly intersected with the projected segment.
		Vector3f nr = new Vector3f(n.x * JMathUtils.JCos(JMathUtils.PI / 2) - n.y * JMathUtils.JSin(JMathUtils.PI / 2), n.x * JMathUtils.JSin(JMathUtils.PI / 2) + n.y * JMathUtils.JCos(JMathUtils.PI / 2), 0);
		Vector3f nr2 = new Vector3f(n.x * JMathUtils.JCos(-JMathUtils.PI / 2) - n.y * JMathUtils.JSin(-JMathUtils.PI / 2), n.x * JMathUtils.JSin(-JMathUtils.PI / 2) + n.y * JMathUtils.JCos(-JMathUtils.PI / 2), 0);

		nr.scl(20);
		nr2.scl(20);
		Vector3f v2 = v.add(nr);
		Vector3f v2b = v.add(nr2);
		boolean ret = JMathUtils.lineIntersectStrict(inter, w2p.tra_h(v2b).x, w2p.tra_h(v2b).y, w2p.tra_h(v2).x, w2p.tra_h(v2).y, w2p.tra_h(p1).x,
				w2p.tra_h(p1).y, w2p.tra_h(p2).x, w2p.tra_h(p2).y);

		// if normal has no intersect
		Vector3f b1;
		// With no strict intersection, the foot of the normal falls outside the segment, so the
		// segment end nearer the label is used instead.
		if (!ret) {
			if (dataProj.get(0).dist(vt) < dataProj.get(2).dist(vt))
				b1 = dataProj.get(0);
			else
				b1 = dataProj.get(2);
		}
		else
			b1 = inter;

		// second line
		p1 = dataWorld.get(3);
		p2 = dataWorld.get(5);

		n = new Vector3f(p2.x - p1.x, p2.y - p1.y, 0);
		nr = new Vector3f(n.x * JMathUtils.JCos(JMathUtils.PI / 2) - n.y * JMathUtils.JSin(JMathUtils.PI / 2), n.x * JMathUtils.JSin(JMathUtils.PI / 2) + n.y * JMathUtils.JCos(JMathUtils.PI / 2), 0);
		nr2 = new Vector3f(n.x * JMathUtils.JCos(-JMathUtils.PI / 2) - n.y * JMathUtils.JSin(-JMathUtils.PI / 2), n.x * JMathUtils.JSin(-JMathUtils.PI / 2) + n.y * JMathUtils.JCos(-JMathUtils.PI / 2), 0);

		nr.scl(20);
		nr2.scl(20);
		v2 = v.add(nr);
		v2b = v.add(nr2);
		ret = JMathUtils.lineIntersectStrict(inter, w2p.tra_h(v2b).x, w2p.tra_h(v2b).y, w2p.tra_h(v2).x, w2p.tra_h(v2).y, w2p.tra_h(p1).x, w2p.tra_h(p1).y,
				w2p.tra_h(p2).x, w2p.tra_h(p2).y);

		Vector3f b2;
		if (!ret) {
			if (dataProj.get(3).dist(vt) < dataProj.get(5).dist(vt))
				b2 = dataProj.get(3);
			else
				b2 = dataProj.get(5);
		}
		else
			b2 = inter;

		// The candidate nearer the label wins, and it is cached in both spaces with the stale
		// flags cleared, so UpdateView and toggleAngle can rely on the cache.
		if (b2.dist(vt) < b1.dist(vt)) {
			if (line1 && !inner_angle) {
			}
			inter = b2;
		}
		else {
			if (!line1 && !inner_angle) {
			}
			inter = b1;
		}

		nearestProj = inter;

		Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
		nearestWorld = p2w.tra_h(nearestProj);
		noNearestProj = false;
		noNearestWorld = false;

		return nearestProj;
	}

	@Override
	public void calculateDeletePos() {
		// The delete marker sits 0.05 projected units left of the label and is stored in both
		// spaces.
		delete_pos_p = new Vector3f(dataProj.get(6).x - 0.05f, dataProj.get(6).y, 0);
		Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
		delete_pos_w = p2w.tra_h(delete_pos_p);
		no_delete_pos_p = false;
	}

	@Override
	protected void ResizeSelf() {

	}

	// ///////////////////////////////////////
	// TouchPad input
	// ///////////////////////////////////////

	@Override
	void Magic() {
		// start.x is -1 between touches, because MouseUp resets it.
		if (start.x == -1)
			return;

		// Pixels map to the range -1 to 1 with y flipped. For example, with a width of 800, x 600
		// gives 0.5, and with a height of 600, y 150 gives -(150-300)/300 = 0.5. On the first
		// touch, a tap stores only point 0, and a drag stores the whole first segment.
		if (upcount == 0) {
			if (prev.x == current.x && prev.y == current.y) {
				// draw dot
				float x1 = ((float) start.x - m_nWidth / 2) / (m_nWidth / 2);
				float y1 = -((float) start.y - m_nHeight / 2) / (m_nHeight / 2);
				add(0, new Vector3f(x1, y1, 0));
			}
			else {
				float x1 = ((float) start.x - m_nWidth / 2) / (m_nWidth / 2);
				float y1 = -((float) start.y - m_nHeight / 2) / (m_nHeight / 2);
				float x2 = ((float) current.x - m_nWidth / 2) / (m_nWidth / 2);
				float y2 = -((float) current.y - m_nHeight / 2) / (m_nHeight / 2);
				// draw line
				add(0, new Vector3f(x1, y1, 0));
				add(1, new Vector3f((x1 + x2) / 2, (y1 + y2) / 2, 0));
				add(2, new Vector3f(x2, y2, 0));
			}
		}
		else if (upcount == 1) {
			// In drag mode the first segment already exists, so the second stroke supplies points
			// 3–5 and the label at the midpoint of points 1 and 4, followed by world copies and
			// the text.
			if (drag) {
				// second line drawn by dragging
				float x1 = ((float) start.x - m_nWidth / 2) / (m_nWidth / 2);
				float y1 = -((float) start.y - m_nHeight / 2) / (m_nHeight / 2);
				float x2 = ((float) current.x - m_nWidth / 2) / (m_nWidth / 2);
				float y2 = -((float) current.y - m_nHeight / 2) / (m_nHeight / 2);
				add(3, new Vector3f(x1, y1, 0));
				add(4, new Vector3f((x1 + x2) / 2, (y1 + y2) / 2, 0));
				add(5, new Vector3f(x2, y2, 0));
				float x = (dataProj.get(1).x + dataProj.get(4).x) / 2;
				float y = (dataProj.get(1).y + dataProj.get(4).y) / 2;
				add(6, new Vector3f(x, y, 0));

				this.ProjectedToWorld(pView, mInvOri);

				this.makeLabel();
			}
			else {
				// end point of the first line
				float x1 = dataProj.get(0).x;
				float y1 = dataProj.get(0).y;

				float x2 = ((float) current.x - m_nWidth / 2) / (m_nWidth / 2);
				float y2 = -((float) current.y - m_nHeight / 2) / (m_nHeight / 2);

				add(1, new Vector3f((x1 + x2) / 2, (y1 + y2) / 2, 0));
				add(2, new Vector3f(x2, y2, 0));
			}
		}
		else if (upcount == 2) {
			// start point of the second line
			float x2 = ((float) current.x - m_nWidth / 2) / (m_nWidth / 2);
			float y2 = -((float) current.y - m_nHeight / 2) / (m_nHeight / 2);
			add(3, new Vector3f(x2, y2, 0));
		}

		else if (upcount == 3) {
			// end point of the second line and the label
			float x1 = dataProj.get(3).x;
			float y1 = dataProj.get(3).y;
			float x2 = ((float) current.x - m_nWidth / 2) / (m_nWidth / 2);
			float y2 = -((float) current.y - m_nHeight / 2) / (m_nHeight / 2);
			add(4, new Vector3f((x1 + x2) / 2, (y1 + y2) / 2, 0));
			add(5, new Vector3f(x2, y2, 0));
			float x = (dataProj.get(1).x + dataProj.get(4).x) / 2;
			float y = (dataProj.get(1).y + dataProj.get(4).y) / 2;
			add(6, new Vector3f(x, y, 0));
			this.ProjectedToWorld(pView, mInvOri);
			this.makeLabel();
		}
	}

	/**
	 * Appends when index i is not present yet; the element is added at the current size rather
	 * than at i, so callers must write indices in ascending order without gaps, as Magic does. An
	 * existing index is replaced.
	 */
	private void add(int i, Vector3f v) {
		if (dataProj == null)
			dataProj = new ERArray<Vector3f>();
		if (dataProj.size() <= i)
			dataProj.add(v);
		else
			dataProj.set(i, v);
	}

	@Override
	void UpdateViewCreation() {
		if (dataProj == null)
			return;
		if (dataProj.size() == 0) {
			return;
		}
		// Previews the creation progress from upcount and the number of points stored so far,
		// drawing only what the stored points allow.
		if (upcount == 0) {
			// print small circle at start
			if (dataProj.size() == 1)
				markROI(0, color, alpha);
			// print first line
			else if (dataProj.size() == 3) {
				markROI(0, color, alpha);
				markROI(1, color, alpha);
				markROI(2, color, alpha);
				float[] f = { dataProj.get(0).x, dataProj.get(0).y, dataProj.get(2).x, dataProj.get(2).y };
				renderer.RenderLine(f, 1, color, alpha);
			}
		}
		else if (upcount == 1) {
			if (drag) {
				if (dataProj.size() == 3) {
					markROI(0, color, alpha);
					markROI(1, color, alpha);
					markROI(2, color, alpha);
					float[] f = { dataProj.get(0).x, dataProj.get(0).y, dataProj.get(2).x, dataProj.get(2).y };
					renderer.RenderLine(f, 1, color, alpha);
				}
				// print second line
				else if (dataProj.size() == 7) {
					markROI(0, color, alpha);
					markROI(1, color, alpha);
					markROI(2, color, alpha);
					markROI(3, color, alpha);
					markROI(4, color, alpha);
					markROI(5, color, alpha);
					float[] f = { dataProj.get(0).x, dataProj.get(0).y, dataProj.get(2).x, dataProj.get(2).y };
					renderer.RenderLine(f, 1, color, alpha);
					f = new float[] { dataProj.get(3).x, dataProj.get(3).y, dataProj.get(5).x, dataProj.get(5).y };
					renderer.RenderLine(f, 1, color, alpha);
					renderer.RenderLineDotted(new float[] { dataProj.get(1).x, dataProj.get(1).y },
							new float[] { dataProj.get(4).x, dataProj.get(4).y },
							color, alpha, 0.03f, 0.03f);

					float fCharSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, m_Parent, m_Host.m_fOrientationAngle);
					renderer.RenderText(this.label + sufix, 3, fCharSize, -2.0f, dataProj.get(6), pView, mOri, color, 0.99f);

				}
			}
			// print small circle at start
			else if (dataProj.size() == 1)
				markROI(0, color, alpha);
			// print first line
			else if (dataProj.size() == 3) {
				markROI(0, color, alpha);
				markROI(1, color, alpha);
				markROI(2, color, alpha);
				float[] f = { dataProj.get(0).x, dataProj.get(0).y, dataProj.get(2).x, dataProj.get(2).y };
				renderer.RenderLine(f, 1, color, alpha);
			}
		}
		else if (upcount == 2) {
			if (dataProj.size() == 3) {
				markROI(0, color, alpha);
				markROI(1, color, alpha);
				markROI(2, color, alpha);
				float[] f = { dataProj.get(0).x, dataProj.get(0).y, dataProj.get(2).x, dataProj.get(2).y };
				renderer.RenderLine(f, 1, color, alpha);
			}
			// print first line and start of the second
			else if (dataProj.size() == 4) {
				markROI(0, color, alpha);
				markROI(1, color, alpha);
				markROI(2, color, alpha);
				markROI(3, color, alpha);
				float[] f = { dataProj.get(0).x, dataProj.get(0).y, dataProj.get(2).x, dataProj.get(2).y };
				renderer.RenderLine(f, 1, color, alpha);
			}
		}
		else if (upcount == 3) {
			if (dataProj.size() == 4) {
				markROI(0, color, alpha);
				markROI(1, color, alpha);
				markROI(2, color, alpha);
				markROI(3, color, alpha);
				float[] f = { dataProj.get(0).x, dataProj.get(0).y, dataProj.get(2).x, dataProj.get(2).y };
				renderer.RenderLine(f, 1, color, alpha);
			}
			// print second line
			else if (dataProj.size() == 7) {
				markROI(0, color, alpha);
				markROI(1, color, alpha);
				markROI(2, color, alpha);
				markROI(3, color, alpha);
				markROI(4, color, alpha);
				markROI(5, color, alpha);
				float[] f = { dataProj.get(0).x, dataProj.get(0).y, dataProj.get(2).x, dataProj.get(2).y };
				renderer.RenderLine(f, 1, color, alpha);
				f = new float[] { dataProj.get(3).x, dataProj.get(3).y, dataProj.get(5).x, dataProj.get(5).y };
				renderer.RenderLine(f, 1, color, alpha);
				// print angle once again
				if (start.x != current.x || start.y != current.y) {
					renderer.RenderLineDotted(new float[] { dataProj.get(1).x, dataProj.get(1).y },
							new float[] { dataProj.get(4).x, dataProj.get(4).y },
							color, alpha, 0.03f, 0.03f);

					float fCharSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, m_Parent, m_Host.m_fOrientationAngle);
					renderer.RenderText(this.label + sufix, 3, fCharSize, -2.0f, dataProj.get(6), pView, mOri, color, 0.99f);
				}
			}
		}
	}

	/**
	 * Set when a press lands on the label and cleared as soon as that press drags it, so a tap on
	 * the label toggles the angle mode and a drag only moves the label.
	 */
	private boolean labelclick = false;

	@Override
	protected boolean MouseDown(int x, int y, int button) {
		// The hit result is shifted by one, so 0 means no hit, 1–6 are the point handles, 7 is the
		// label, and 8 is the body.
		int hit = this.isThisYours(x, y, editor);

		action = hit + 1;
		last_pos = new int[] { x, y };
		if (action == 7)
			labelclick = true;
		return true;
	}

	@Override
	protected boolean MouseMove(int x, int y, int button) {
		// Each branch resets last_pos after applying its delta, so successive moves add up instead
		// of repeating the full offset from the press.
		if (action == 8) {
			this.move(w2p(last_pos[0], last_pos[1]).sub(w2p(x, y)));
			last_pos = new int[] { x, y };
		}
		else if (action == 7) {
			moveIndex(6, w2p(last_pos[0], last_pos[1]).sub(w2p(x, y)));
			clearNearestPoint();
			last_pos = new int[] { x, y };
			labelclick = false;
		}
		// 1 .. 6 :
		else if (action >= 1 && action <= 6) {
			moveSpecial(action - 1, w2p(last_pos[0], last_pos[1]).sub(w2p(x, y)));
			last_pos = new int[] { x, y };
		}
		else
			this.isThisYours(x, y, editor);

		return true;
	}

	@Override
	protected boolean MouseUp(int x, int y, int button) {
		action = 0;
		// A toggle happens only when the press began on the label and no drag cleared the flag.
		if (labelclick) {
			labelclick = false;
			toggleAngle();
		}
		return true;
	}

	@Override
	public void MouseDown(int x, int y) {
		// Creation input uses coordinates relative to the widget's origin from PosX and PosY.
		current.x = start.x = x - PosX();
		current.y = start.y = y - PosY();
	}

	@Override
	public void MouseMove(int x, int y) {
		if (start.x == -1)
			return;
		// Movement during the first stroke switches creation to drag mode, where each segment is
		// one stroke and check finishes after two releases.
		if (upcount == 0)
			drag = true;

		current.x = x - PosX();
		current.y = y - PosY();
	}

	@Override
	public void MouseUp(int x, int y) {
		// upcount is incremented before check, so check sees the number of completed strokes.
		upcount++;
		x -= PosX();
		y -= PosY();
		Vector3f proj = new Vector3f(((float) x - Width() / 2) / (Width() / 2), -((float) y - Height() / 2) / (Height() / 2), 0);

		check(proj);
		// Resets start.x to -1, which Magic and MouseMove read as no active touch.
		start.x = -1;
		current.x = -1;
	}

	private void check(Vector3f up) {
		// The shape is complete after four taps, or after two strokes in drag mode.
		if (upcount == 4 || (drag && upcount == 2)) {

			if (drag) {
				// checks if its a dot

				if (dataProj.get(3).sub(dataProj.get(5)).len() == 0) {
					dataProj.Set(3, dataProj.get(0).cpy());
					dataProj.Set(4, new Vector3f(
							(dataProj.get(3).x + dataProj.get(5).x) / 2,
							(dataProj.get(3).y + dataProj.get(5).y) / 2,
							0));
					dataProj.Set(6, new Vector3f(
							(dataProj.get(1).x + dataProj.get(4).x) / 2,
							(dataProj.get(1).y + dataProj.get(4).y) / 2,
							0));

					this.makeLabel();
				}
			}

			// The closed state is settled before saveMe, and the counters are reset so that the
			// next touch starts a new creation sequence.
			closedCheck();
			saveMe();
			upcount = 0;
			drag = false;
		}
	}

}

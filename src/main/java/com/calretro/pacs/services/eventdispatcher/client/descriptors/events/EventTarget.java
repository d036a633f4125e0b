package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import java.io.Serializable;

/**
 * Whom an event is meant for: one session or one user (by id), or nobody in particular
 * (NOT_TARGETED), in which case every receiver registered for its type gets it.
 */
public class EventTarget implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum TargetType {
		NOT_TARGETED,
		SESSION,
		USER
	}

	private TargetType type;
	private String id;

	public EventTarget() {
	}

	public EventTarget(TargetType type, String id) {
		this.type = type;
		this.id = id;
	}

	public TargetType getType() {
		return type;
	}

	/**
	 * The session or user id, null when not targeted.
	 */
	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		return 31 * (type == null ? 0 : type.hashCode()) + (id == null ? 0 : id.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof EventTarget)) {
			return false;
		}
		EventTarget other = (EventTarget) obj;
		return type == other.type && (id == null ? other.id == null : id.equals(other.id));
	}

	@Override
	public String toString() {
		return type + (id == null ? "" : ":" + id);
	}
}

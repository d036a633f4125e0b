/*
 * Callbacks for single or batch object insertion, batch end, and study updates.
 */
package mellevex.dicom;

public interface DcregNotifier {
	
	public void onSingleObjectInserted(String objectPath);

	public void onBatchObjectInserted(String objectPath);

	public void onBatchEnd();
		
    public void onAggregateStudyUpdate(boolean newStudy);

    public void onStudyUpdate();

}

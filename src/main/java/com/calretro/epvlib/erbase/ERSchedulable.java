package com.calretro.epvlib.erbase;

/**
 * <p>Title: ERSchedulable </p>
 * <p>Description: ERSchedulerST 에 등록되는 우선순위 작업 객체.
 *  현재 task가 끝남과 동시에, 다음 task를 실행함.
 */
public class ERSchedulable implements ERHeapable{
	
	/**
	 * A smaller value runs earlier, because IsLess compares with less-than.
	 */
	protected int m_nPriority;  //작업 우선값 변경되면, 재배치해줘야함.
	
	ERHeap.HEAP_NODE m_pHeapNode;
	protected ERSchedulerST m_pScheduler;
	@Override
	public boolean IsLess(Object c) { return m_nPriority < ((ERSchedulable)c).m_nPriority; }
	@Override
	public boolean IsMore(Object c) { return m_nPriority > ((ERSchedulable)c).m_nPriority; }
	@Override
	public boolean IsSame(Object c) { return m_nPriority ==((ERSchedulable)c).m_nPriority; }
	@Override
	public void SetHeapNode(ERHeap.HEAP_NODE node) {  m_pHeapNode=node; }
	
	/**
	 * Changing the value while the task is queued re-sifts its node at once, so the queue order
	 * stays valid. An unchanged value returns without touching the heap.
	 */
	public int GetPriority() { return m_nPriority; }

	public void SetPriority(int nPriority) {
		if(m_nPriority== nPriority) return;
		m_nPriority= nPriority;
		MoveHeap();
	}
	
	void MoveHeap(){   if(m_pHeapNode != null) m_pHeapNode.Move(); }   //힙에 들어있으면 우선값에 따라 재배치
	public void RemoveHeap() {    if(m_pHeapNode != null) m_pHeapNode.Remove(); }
	boolean IsInHeap() {  return m_pHeapNode != null; }  
	
	/**
	 * The default task finishes immediately, which frees its slot before Run returns.
	 */
	public void Run() {  Finished();  }
	//작업 완료 시 호출하여 다음 작업을 시작시킨다.
	public void Finished() {
		// Frees this task's slot and starts waiting tasks. This requires the task to have been
		// added through AddTask, which sets m_pScheduler.
		m_pScheduler.nRunning--;  //바로 다음 작업이 시작되게 이렇게 처리됨.
		m_pScheduler.StartNextTask();  //다음 작업을 시작하게 한다.
	}
	
}

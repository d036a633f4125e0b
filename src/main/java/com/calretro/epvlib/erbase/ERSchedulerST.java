package com.calretro.epvlib.erbase;

/**
 * <p>Title: ERSchedulerST </p>
 * <p>Description:
 *  작업을 우선순위 힙에 쌓아두고, 최대 동시 진행 작업 개수 만큼
 *  우선순위가 높은 작업부터 실행하는 스케줄러.
 *   - 누구나 자유롭게 작업을 추가 할 수 있다.
 *   - 누구나 종료 호출 가능 
 *   - 최대 동시 진행 작업 의 Property가 존재함.
 *   - 타임 슬롯 타임아웃 디스패칭 관련 매커니즘 고려안함.
*/
public class ERSchedulerST{
	boolean m_bStop=false;
	public void Stop() { m_bStop=true; }
	/** Lets a stopped scheduler start queued tasks again. */
	public void Resume() { m_bStop=false; StartNextTask(); }
	public boolean IsRunning() { return !m_bStop; }
	public boolean InHeap(ERSchedulable pTask) { return m_TaskHeap.IsInHeap(pTask); }
	/** The number of queued tasks. */
	public int GetTaskCount() { return m_TaskHeap.GetCount(); }
	public ERSchedulerST(int maxRun) {  nMaxRun=maxRun;  }
	
    public class ERTaskHeap extends ERHeap{
      public  ERSchedulable GetHead() {
    	  if(m_head==null) return null;
    	  return (ERSchedulable)m_head.data;
      }

      boolean IsInHeap(ERSchedulable pTask) {
        HEAP_NODE p;
        // Linear search along the level-order list, independent of the task's own node reference.
        for( p = m_head; p!=null && p.data != pTask; p=p.next) ;
        return (p != null);
      }
      HEAP_NODE CheckTaskHeap() {
		return m_head!=null? m_head.Check() : null;
      }
    }
    protected ERTaskHeap m_TaskHeap=new ERTaskHeap();   //작업 우선순위 큐
    int m_nDisableCnt ;
  
    protected void AddToQueue(ERSchedulable pTask) {
		m_TaskHeap.AddElement(pTask);  //힙자식의 메소드.
    }
    void RearrangeQueue(){    //큐가 비어있지 않으면 다음 작업을 시작한다.
    	if(!m_TaskHeap.IsEmpty()) StartNextTask();
    }
  
    /**
     * Removes the task through its own heap node. It does nothing if the task is not queued.
     */
    synchronized public void DequeueTask(ERSchedulable pTask) {
    	if(pTask == null) return;
    	pTask.RemoveHeap();
    }
    
    synchronized public void AddTask(ERSchedulable pTask) {
			if(pTask == null) return;
	    	pTask.m_pScheduler = this;
	    	AddToQueue(pTask);
			StartNextTask();
	}
    
    protected int nMaxRun=1;
    public void SetMaxRun(int i) { nMaxRun=i; }
    protected int nRunning=0;   //현재 실행 중인 작업 개수
 
    /**
     * Frees one slot without going under zero, then fills the free slots again.
     */
    public synchronized void ScratchOne() {   
		if(nRunning>0) nRunning--;
		StartNextTask();
	}
    
    /**
     * Starts tasks until nMaxRun are running, the queue is empty, or Stop was called. The count
     * rises before Run, so a task that calls Finished inside Run gives back a slot the count
     * already includes. That call re-enters this loop on the same thread, which Java's reentrant
     * locks allow.
     */
    public synchronized void StartNextTask() {        
      while(!m_bStop && nRunning<nMaxRun) {
    		ERSchedulable pTask=m_TaskHeap.GetHead();  //Heap 구조인상 Head가 리턴값으로 넘어오도록....
    		if(pTask==null) break;  //큐가 비었으면, 즉시 중단

    		nRunning++;   //실행 중인 작업 개수 증가
    		// The head is removed before Run, so a running task is no longer in the heap and
    		// cannot be dequeued.
    		m_TaskHeap.GetElement();   //태스크 우선순위 큐에서 빼야한다. 
    		pTask.Run();
 		} 
    }
    synchronized public boolean IsEmpty() {   //대기 큐가 비었는지 여부
      return m_TaskHeap.IsEmpty();
    }
   
}

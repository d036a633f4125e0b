package com.calretro.epvlib.erbase;

/**
 * <p>Title: ERHeap </p>
 * <p>Description: 소팅힙.  
 *  ERHeapable 타입의 객체를 다루기 위한 힙. 
 *  객체 자신이 힙의 각각의 Node를 알고 있도록 한 것이 중요한 특징임. 
 *  히프상에서의 우선 순위 변경시, 상위로 부터 히프를 각각 검사해야하는 비능률을 제거함.
 * </p>
 *
 */
public class ERHeap{
	
	//연결 리스트 (히프의 호환을 위한, 연결 리스트 형태)
	public class HEAP_NODE { 
		ERHeap heap;
		public ERHeapable data=null;   //데이타 포인터	
		HEAP_NODE father;   //힙 트리상의 부모 노드
		HEAP_NODE left,right;  //힙 트리상의 왼쪽, 오른쪽 자식 노드
		public HEAP_NODE next;  //연결리스트 오른쪽 헤드[1]--->>> 
		HEAP_NODE prev;  //연결리스트 왼쪽   연결 리스트 상태의 이동에 필요함.
	
		HEAP_NODE(ERHeap pheap) { 
			this.heap=pheap;
			this.father=left=right=this.next=this.prev=null;
		}
		
		public void Move() { heap.Move(this);  } //this 노드를 데이타의 크기에 따라 이동시킨다. 
		public void Remove(){ heap.Remove(this);  }
		//힙 조건을 어긴 첫 노드를 찾아 리턴한다. 없으면 null
		public HEAP_NODE Check() {
			HEAP_NODE pHeapNode=null;
			if( (this.left !=null) && (this.left.data.IsLess(this.data)) ||
				(this.right !=null) && (this.right.data.IsLess(this.data)) )
				pHeapNode=this;
			if( pHeapNode==null && this.left !=null )
				pHeapNode=this.left.Check();
			if( pHeapNode==null && this.right !=null )
				pHeapNode=this.right.Check();			
			return pHeapNode;
		}
	}
	int GetCount() { return m_dwCount;  }
	boolean IsEmpty() {  return m_dwCount==0;  }
	
	public HEAP_NODE m_head=null;  //히프 루트 노드(연결 리스트 상태)
	HEAP_NODE m_last=null;   //연결 리스트의 마지막 노드
	int m_dwCount=0;
	
	/**
	 * Swaps the data of two nodes and points each object back at its new node, so SetHeapNode
	 * always names the node that holds the object.
	 */
	void ExchangeData(HEAP_NODE n1,HEAP_NODE n2) {   //태그된 데이타 교환 
	    ERHeapable t=n1.data;
	    n1.data=n2.data;
	    n2.data=t;
	    n1.data.SetHeapNode(n1);
	    n2.data.SetHeapNode(n2); 
	}

	/**
	 * Restores the heap order at n after its data changed: it sifts up while the data is less than
	 * the parent's, otherwise it sifts down. Only data moves between nodes, so the tree shape and
	 * the linked list stay as they are. Equal values are never swapped because IsLess is strict.
	 */
	void Move(HEAP_NODE n) {  //n의 위치를 데이타값의 크기 우열에 따라 위치 변경한다. 
		if(n.father !=null && n.data.IsLess(n.father.data)) {  //현재 데이타가 부모보다 작으면, 부모와 교환하여 상위로 올림.
			while(n.father !=null && n.data.IsLess(n.father.data)) {  
				
				//노드를 부모와 바꾸고, (단, 데이타만 바꾸는 방법이다. 새로운 부분 연결리스트를 만드는 일을 피하기 위함)  
				ExchangeData(n,n.father);
				
				//부모로 이동 
				n=n.father; //부모로 올라감.
			}
		} else {
			HEAP_NODE r;
			while( (n.left !=null) && (n.left.data.IsLess(n.data)) || 
				   (n.right !=null) && (n.right.data.IsLess(n.data)) ) {  //자식들과 타당한 비교 필요
				r=null;
				// 현재 자식 두명 중에서 작은 쪽과만 교환
				if(n.left !=null && (n.right ==null || n.left.data.IsLess(n.right.data)) )//현재 자신의 자식 두명중에, left가 더 작다면
					r=n.left;
				else 
					r=n.right;   //그렇지 않으면 right와 교환한다.

				//노드를 아래로 보내고(자식 중 하나와 data 교환-노드 연결은 안함) , 
				ExchangeData(n,r);
				
				//자식 노드로 이동
				n=r;  //자식 노드로 내려가서 다시 검사한다.
			}
		}
	}
	/**
	 * Hands p's object back out of the heap, then moves the last node's data into p so that the
	 * last node can be cut off. If p was the last node, its data is simply dropped.
	 */
	void Remove(HEAP_NODE p) {
		HEAP_NODE tomove=null;
		this.m_dwCount--;
		p.data.SetHeapNode(null);  //삭제 이후로, 힙에 다시 들어오는 경우를 대비한 초기화작업.
		p.data=null;   //<<<<<<-------- 제거 노드의 노드 데이터를 null 처리.
		
		if(m_last !=p)  { //마지막 노드의 데이타로 대체하고, 재배치 대상으로 표시한다.
		  p.data=m_last.data;
		  p.data.SetHeapNode(p);  // <------------ 마지막 노드의 데이타를 자신의 데이터로 대체하였다. 힙노드 재설정.
		  m_last.data=null;   //<<<<<<-- 마지막 노드의 데이타 참조를 해제한다.
		  tomove=p;
		}
		
		// With one node left, the heap becomes empty. Otherwise the last node is unlinked from the
		// list and from its father, which must exist because it is not the root.
		if(m_last ==m_head)  { //헤드 하나밖에 안남았다면 다 삭제해서 NULL상태로 바꾼다.
		  m_head=null;
		  m_last=null;
		} else {
		  HEAP_NODE r=m_last;  //마지막 노드의 부모 자식 관계와 연결 노드관계를 삭제 해야한다.
		  m_last=m_last.prev;
		  m_last.next=null;
		  if(r.father.left ==r)
		    r.father.left=null;
		  else
		    r.father.right=null;
		  r=null;
		}
		// The moved data can be smaller or larger than p's neighbours, so Move picks the
		// direction.
		if(tomove !=null) Move(tomove);  //데이타가 바뀐 노드를 기점으로, 히프 재구성 시작.
	}
	/**
	 * Drops the nodes without calling SetHeapNode(null), so the objects keep their old node
	 * references.
	 */
	void Clear() {
		HEAP_NODE r,n=m_head;
		while(n !=null) {
			r=n; n=n.next; 
			r.data=null; r=null;
		}
		m_dwCount=0;
		m_head=null;  //제일 상위 노드
		m_last=null;  //연결 리스트의 맨 마지막 놈.
	}
	/**
	 * Nodes are kept in level order in the next/prev list. A new node goes under the last node's
	 * father if its right slot is free, otherwise under that father's list successor. With 4 nodes
	 * (root 1, 2, 3, 4), the last node 4 has father 2, whose right slot is free, so the new node 5
	 * becomes 2's right child.
	 */
	public void AddElement(ERHeapable t) {   //힙의 제일 최하단 왼쪽부터, 비어 있는 지점을 찾아서 데이타를 꽂아넣는다.
		// Null elements are ignored and the count is left unchanged.
		if(t==null) return;
		
		//새로운 참조 노드에, 피객체(param)를 참조시킨다.
		HEAP_NODE n=new HEAP_NODE(this);
		this.m_dwCount++;
		n.data=t;   
		t.SetHeapNode(n);  //객체가 자신의 HEAP노드를 알 수 있도록 저장시킨다.
		
		//추가 대상 노드가 첫 입주자인경우 간단히 처리후 아웃
		if(m_head==null) {  //추가되는 노드가 첫 입주자 대상자인경우. 단일 노드 상태
			m_head=n;
			m_last=n;
		}
		else {
			  HEAP_NODE lastfather=m_last.father;  //기존 마지막 노드의 부모.
			  n.prev=m_last;    //연결리스트 뒤에 추가, 앞쪽 연결
			  m_last.next=n;
			  m_last=n;   
			  
			  if(lastfather==null) {   //기존 마지막 노드가 head 노드 하나뿐인 상태였다.
				m_head.left=n;  //head 노드의 왼쪽 자식이 된다.
				n.father=m_head;
			  }
			  else if(lastfather.right==null) {  //부모의 right 자리가 비어있으면 거기에 넣는다.
			    lastfather.right=n; 
			    n.father=lastfather;
			  }
			  else {
				  //부모의 자식이 다 찼으면, 연결리스트상 다음 노드의 left에 넣는다.
			    HEAP_NODE f=lastfather.next;
			    f.left=n;
			    n.father=f;
			  }
			  Move(n);  //추가된 노드를 기준해서, 재배치 함
		}
	}
	/**
	 * Returns the smallest element by IsLess, or null when empty. The last node's data fills the
	 * root and is sifted down.
	 */
	public ERHeapable GetElement() {  //힙 노드의 가장 상위 노드를 리턴하고, 힙 노드를 재구성한다. 
		if(m_head==null) return null;
		m_dwCount--; 
		ERHeapable elem=m_head.data;
		m_head.data=null;
		elem.SetHeapNode(null);
		
		if(m_head==m_last) {  //헤드=마지막이면 아예 모두 없애면 된다.
		  m_head=null;
		  m_last=null;  //연결리스트 관계를 제거한다.
		} else {
		  m_head.data=m_last.data;   //최하위 데이타를 상위로 복사해서 채우자.
		  m_head.data.SetHeapNode(m_head);
		  m_last.data=null; //반환자가, 자신의 데이타를 가리키지 않게한다. 
		  
		  HEAP_NODE p=m_last;
		  m_last=m_last.prev;   //연결리스트의 마지막(next==null)이 되게 하자. 
		  m_last.next=null;  //연결리스트의 마지막임을 표시
		    
		  if(p.father.left==p) {
		    p.father.left=null;   //부모와의 연결 자체를 끊는다.
		  }
		  else
			p.father.right=null;
		  p=null;  //부모와의 연결을 끊은 자식
		  Move(m_head); 
		} 
		return elem;
	}
	
}

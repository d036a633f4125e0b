package com.calretro.epvlib.erbase;

/**
 * <p>Title: ERHeapable</p>
 * <p>Description: 힙에 적재를 허용한 객체 구현 인터페이스
 *  해당 객체들이 자신이 속한 힙의 노드를 가지고, 객체 업데이트에 대해서 즉각 반응이 가능하게 구현한다.
 * </p>
 */
public interface ERHeapable {
		/**
		 * Strict comparison. The heap puts whichever element is less at the head.
		 */
		public boolean IsLess(Object c);
		public boolean IsMore(Object c);
		public boolean IsSame(Object c);
		/**
		 * Called by ERHeap with the node that now holds this object, or with null when it leaves
		 * the heap.
		 */
		public void SetHeapNode(ERHeap.HEAP_NODE node);
}

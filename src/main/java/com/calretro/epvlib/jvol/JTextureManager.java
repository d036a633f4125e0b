package com.calretro.epvlib.jvol;

import com.calretro.epvlib.erbase.ERArray;

/*!
    
    //Class JTextureManager: A memory manager for texture blocks.      
*/
public abstract class JTextureManager {

    /**
     * Locking moves a block from the unused list to the used list. DiscardBlock removes it from
     * both.
     */
    ERArray<JTextureBlock> m_lUsedTextureBlocks = new ERArray<JTextureBlock>();
    ERArray<JTextureBlock> m_lUnusedTextureBlocks = new ERArray<JTextureBlock>();
    int m_iCurrentMappedSize = 0, m_iMaxMappedSize;
    int m_iTotalSize = 0;

    /**
     * Blocks whose textures wait to be deleted by the renderer once no tile shows their image.
     */
    protected java.util.Vector<JTextureBlock> m_lFreeTex = new java.util.Vector<JTextureBlock>();

    public int GetInfoTotal() { return m_iTotalSize; }
    public int GetInfoAllowed( ) { return m_iMaxMappedSize; }
    public int GetInfoMapped( ) { return m_iCurrentMappedSize; }

    /**
     * nMaxSize is the mapped-bytes budget that NeedSpace compares against when given 0.
     */
    public JTextureManager(int nMaxSize){
        m_iMaxMappedSize = nMaxSize;
    }


    /*
    //
    //  NeedSpace: free up some space by unmapping unused blocks.
    */
    public void NeedSpace(int iNeed) {
        //   How much mapped data do we need to remove?
        if (iNeed == 0)
        {
            // An argument of 0 means "free whatever exceeds the budget". If usage is within the
            // budget, nothing is freed.
            iNeed = m_iCurrentMappedSize - m_iMaxMappedSize;
            if (iNeed < 0) return;
        }

        int iFreed = 0;
         
        if (m_lUnusedTextureBlocks.isEmpty()) 
            return;
        
        for(JTextureBlock tb : m_lUnusedTextureBlocks){
            JTextureBlock candidate = tb;

            // Only blocks whose overall m_bMapped flag is set are counted and unmapped.
            if (candidate.m_bMapped == false) continue;

            int iCandidateSize = candidate.GetSizeInBytes();
            
            candidate.Unmap();
            iFreed += iCandidateSize;

            // The test is strict, so freeing exactly iNeed bytes still unmaps one more block.
            if (iFreed > iNeed) break;
        }
        
        this.m_iCurrentMappedSize -= iFreed;
    }

    public void AddNewBlock(JTextureBlock pBlock){
        this.m_lUnusedTextureBlocks.add(pBlock);
        int iBlockSize = pBlock.GetSizeInBytes();
        this.m_iTotalSize += iBlockSize;
    }

    public void DiscardBlock(JTextureBlock pBlock){
        // Size is read before Unmap so the same byte count leaves both the mapped and total
        // tallies.
        int iSize = pBlock.GetSizeInBytes();

        //unmap if mapped
        if(pBlock.m_bMapped){
            pBlock.Unmap();
            this.m_iCurrentMappedSize -= iSize;
        }

        this.m_iTotalSize -= iSize;

        this.m_lUsedTextureBlocks.remove(pBlock);
        this.m_lUnusedTextureBlocks.remove(pBlock);
    }

    public void LockTextureBlock(JTextureBlock pBlock, int cache){
        //if block status "downloaded and remapped"
        if(pBlock.status == 3)
        {
            //  If the block is mapped into a texture, copy the current data to the texture.
            if (pBlock.m_bMapped_a[cache] == true)
            {
                pBlock.m_bMapped_a[cache] = false;
                pBlock.Map(cache);
            }

            //Switch to downloaded ONLY
            pBlock.status = 2; 
        }

        //If the block is already referenced, do nothing.
        if (pBlock.references_a[cache] <= 0)
        {
            if (pBlock.m_bMapped_a[cache] == true)
            {
                //Already mapped: move it to the used list.
                this.m_lUnusedTextureBlocks.remove(pBlock);
                this.m_lUsedTextureBlocks.add(pBlock);

                pBlock.references_a[cache] += 1;
                return;
            }
            else if (pBlock.m_bMapped_a[cache] == false)
            {
                int iBlockSize = pBlock.GetSizeInBytes();

                //Map it into a texture.
                pBlock.Map(cache);
                // The block's size is added once per cache slot that gets mapped.
                this.m_iCurrentMappedSize += iBlockSize;

                //Toggle used/unused lists
                this.m_lUnusedTextureBlocks.remove(pBlock);
                this.m_lUsedTextureBlocks.add(pBlock);

                pBlock.references_a[cache] += 1;
                return;
            }
        }
        
    }

    public void ReleaseTextureBlock(JTextureBlock pBlock){
    }

    //  ContextLost: Release referenced blocks and unmap unused mapped blocks.
    public void ContextLost() {
        if (!this.m_lUsedTextureBlocks.isEmpty()) return;

        for (JTextureBlock tb : this.m_lUsedTextureBlocks) {

            JTextureBlock candidate = tb;

            while (candidate.references > 0) {
                ReleaseTextureBlock(candidate);
            }
        }

        if (!this.m_lUnusedTextureBlocks.isEmpty()) return;

        for (JTextureBlock tb : this.m_lUnusedTextureBlocks) {

            JTextureBlock candidate = tb;

            if (candidate.m_bMapped == true)
            {
                int iCandidateSize = candidate.GetSizeInBytes();

                candidate.Unmap();
                this.m_iCurrentMappedSize -= iCandidateSize;
            }
        }
    }

    public abstract void DeleteTextureImpl(JTextureImplementation pImpl);
    public abstract boolean CreateTextureImplForBlock(JTextureBlock pBlock);




}

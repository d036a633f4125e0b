/*
 * Compresses text passed to WriteBytes with an LZ77-style scheme and writes the result to the
 * Writer set by SetWriter. Input gathers in the circular buffer pPattern. The part before
 * patternpos is history to match against, and the part after it is lookahead; 7-character hashes
 * stored in pRepStart and chained through pRepLinks find earlier occurrences. Create and SetWriter
 * must come before BeginWrite, then WriteBytes may run any number of times, and EndWrite flushes
 * what remains. The output is LZS and the window size, followed by tokens: a negative length with
 * that many literal characters, or a positive length with a back distance.
 */
package mellevex.util;

import java.io.Writer;

public class Lzs {
    
    public Writer myout;
    
    public void SetWriter( Writer jspout )
    {
        myout = jspout;
    }
    
    /**
     * Splits n into nb chars holding its low bytes, least significant first. For n = -3 and nb = 2
     * this gives 0xFD, 0xFF, the 16-bit two's complement form.
     */
    char[] numberToLittleEndian(long n, int nb) {
        char[] b = new char[nb];
        for (int i = 0; i < nb; ++i) {
            b[i] = (char) (n & 0xff);
            n >>= 8;
        }
        return b;
    }

    void WriteDistance(short dist)
    {
        try
        {
            myout.write( numberToLittleEndian(dist, 2) );
        }
        catch (Throwable e)
        {
        }
    }
    
    /**
     * A negative length marks a literal run and a positive one a match. Writer exceptions are
     * dropped here, unlike the direct myout.write calls in the callers, which set their false
     * result.
     */
    void WriteLength(int length)
    {
        try
        {
            myout.write( numberToLittleEndian(length, LengthSize) );
        }
        catch (Throwable e)
        {
        }
    }
    
    /**
     * Mixes HashLength characters from Current, wrapping at the end of pPattern, as Output =
     * (Output xor c) * 125. It keeps the low 16 bits, which index the 65536 entries of pRepStart.
     */
    char HashValue2(int Current )
    {
        int nI=0;
        int Output=0;

        while (nI<HashLength)
        {
            Output= (int) ((long)Output ^ pPattern[Current] ) * 125;
            nI++;
            Current++;
            if (Current==max_pattern) Current=0;
        }

        return (char)Output;
    }
    
    /**
     * A match must reach CompressLength characters to be emitted; anything shorter goes out as
     * literals.
     */
    int CompressLength = 7;
    int HashLength = 7;
    int LengthSize = 2;
    int max_uns_short = 0xFFFF;
    char[] pPattern = null;
    char[] pRepStart = null;
    char[] pRepLinks = null;
    /**
     * max_window also marks an empty slot in pRepStart and pRepLinks, because real window slots
     * run from 0 to max_window - 1.
     */
    int max_window;
    int max_pattern;
    /**
     * patternstart and patternstartlen describe the history; patternpos and patternendlen describe
     * the lookahead, which ends at patternend; notsaved and notsavedlen are literals not yet
     * written. The history and the pending literals both end at patternpos.
     */
    int datalength, patternpos, patternstart, patternstartlen, patternend, patternendlen, notsaved, notsavedlen, SearchPos;
    int repstartm, repstart, repcur, poscur;
    short repdist, repdistm;
    /**
     * poslink is patternpos's slot in the window-sized pRepLinks, and it advances by the same
     * steps modulo max_window.
     */
    int poslink, replen, replenm;
    boolean bSearchInterrupted, bFirst;
    char prev;

    static final String namelzs = "LZS";

    public boolean Create(short maxwin)
    {
        if (maxwin <= 0) return false;
        // datalength is the longest run or match one length token can carry. For two chars that is
        // 32767, which keeps the value positive as a short.
        if (LengthSize == 1)
            datalength = 127;
        else if (LengthSize == 2)
            datalength = 32767;
        else
            return false;

        max_window = maxwin;

        // With LengthSize 2 this is 65534 for every positive short: 2 * 32767 when the window is
        // smaller, or 32767 + 32767 when maxwin is 32767.
        if (datalength>max_window)
            max_pattern = datalength*2;
        else
            max_pattern = max_window + datalength;

        boolean bRet = true;;
        try
        {
            pPattern = new char[max_pattern];
            pRepLinks = new char[max_window];
            pRepStart = new char[max_uns_short +1];
        }
        catch (Throwable e)
        {
            bRet = false;
        }
        
        if (pPattern==null || pRepLinks==null || pRepStart==null) bRet = false;
            
        return bRet;
    }
    
    public boolean BeginWrite()
    {
        patternpos = 0;
        patternstart = 0;
        patternstartlen = 0;
        patternend = 0;
        patternendlen = 0;
        bSearchInterrupted=false;
        notsaved = 0;
        notsavedlen = 0;
        poslink = 0;
        bFirst = true;

        // Every chain head starts empty. If Create has not run, this fill is skipped, but the
        // writer must already be set.
        if (pRepStart!=null)
            for (int j=0;j<=max_uns_short;j++) pRepStart[j] = (char)max_window;
        try
        {
            myout.write( namelzs );
            myout.write( numberToLittleEndian((long)max_window, 2));
            return true;
        }
        catch (Throwable e)
        {
        }
        return false;
    }
    
    public boolean WriteBytes(char[] p)
    {
        return WriteBytes(p, p.length);
    }
    
    public boolean WriteBytes(String s)
    {
        return WriteBytes( s.toCharArray());
    }
    
    public boolean WriteBytes(char[] p, int plen)
    {
        // A null array or a zero length counts as nothing to do, but a length outside the array
        // fails.
        if (p==null || plen==0) return true;
        if (plen<0 || plen>p.length) return false;
        int len = 0;
        boolean bRet = true;
        try
        {
        	int dlen;
        	int rest;
        	int j, j1, j2, j3;
        	int s, startrest, updatelink, cmoved; 
            int oldpatternpos;
            boolean bOldSearchInterrupted;

            while (len < plen)
            {
                int dmax;
                // dmax keeps new input from overwriting the longer of the history and the pending
                // literals, since the buffer must still hold both.
                if (patternstartlen>notsavedlen) dmax=max_pattern-patternstartlen; else dmax=max_pattern-notsavedlen;

                while (len < plen && patternendlen<dmax)
                {
                    pPattern[patternend] = p[len]; 
                    if (++patternend==max_pattern) patternend = 0;
                    len++;
                    patternendlen++;
                    // While the lookahead is still shorter than HashLength, this hashes and links
                    // the position whose HashLength characters end at the newest input byte. The
                    // update loop below covers only positions whose hash lies wholly in the
                    // lookahead. For patternendlen 3 the linked position is 4 back from
                    // patternpos.
                    if (patternendlen < HashLength && patternstartlen+patternendlen >= HashLength)
                    {
                        j1 = (short)(HashLength-patternendlen);
                        if (patternpos>=j1)
                            j = patternpos-j1;
                        else
                            j = max_pattern-(j1-patternpos);
                        if (poslink>=j1)
                            s = (short) (poslink-j1);
                        else
                            s = (short) (max_window-(j1-poslink));
                        char Hash = HashValue2(j );
                        pRepLinks[s] = pRepStart[Hash];
                        pRepStart[Hash] = (char)s;
                        bFirst=false;
                        prev = pPattern[j];
                    }
                }
                
                boolean bDone = true;
                while (patternendlen>=HashLength && bDone)
                {
                    bDone = false;
                    
                    // After an interrupted search, the chain position, distance and partial match
                    // are all kept, so this setup is skipped and comparison resumes where input
                    // ran out.
                    if (!bSearchInterrupted)
                    {
                        char Hash = HashValue2(patternpos );
                        SearchPos = pRepStart[Hash];
                        if (SearchPos != max_window)
                        {
                            // Distances count back from poslink modulo max_window. With poslink
                            // 10, slot 4090 and window 4096, the distance is 16.
                            if (poslink > SearchPos)
                                repdistm = (short)(poslink - SearchPos);
                            else
                                repdistm = (short)(max_window - (SearchPos - poslink));
                        }
                        replen = 0;
                    }
                    
                    cmoved = 0;
                    oldpatternpos = patternpos;
                    bOldSearchInterrupted = bSearchInterrupted;
                    bSearchInterrupted = false;
                    
                    while (SearchPos != max_window && !bSearchInterrupted)
                    {
                        if (!bOldSearchInterrupted)
                        {
                            if (patternpos >= repdistm)
                                repstartm = patternpos - repdistm;
                            else
                                repstartm = max_pattern - (repdistm - patternpos);
                            repcur = repstartm;
                            poscur = patternpos;
                            replenm = 0;
                        }
                        
                        bOldSearchInterrupted = false;
                        // Comparison stops at datalength, at the end of the lookahead, or at the
                        // first differing character. repcur may run into the lookahead, so a match
                        // can overlap its own source.
                        while (replenm < datalength && replenm < patternendlen && pPattern[repcur] == pPattern[poscur])
                        {
                            if (++repcur == max_pattern) repcur=0;
                            if (++poscur == max_pattern) poscur=0;
                            replenm++;
                        }
                        
                        // Reaching the end of the lookahead below datalength means more input
                        // could lengthen the match. The search pauses and the outer loop ends
                        // until the next WriteBytes or EndWrite.
                        bSearchInterrupted = replenm < datalength && replenm == patternendlen;
                        
                        if (!bSearchInterrupted)
                        {
                            // Only a strictly longer match replaces the best so far. Chains are
                            // walked newest first, so a tie keeps the nearer candidate.
                            if (replenm>=CompressLength && (replen==0 || replenm>replen))
                            {
                                replen = replenm;
                                repdist = repdistm;
                                repstart = repstartm;
                            }
                            
                            SearchPos = pRepLinks[SearchPos];
                            if (SearchPos != max_window) 
                            {
                                if (poslink > SearchPos)
                                    j2 = (short)(poslink - SearchPos);
                                else
                                    j2 = (short)(max_window - (SearchPos - poslink));
                                // The chain is followed only while distances grow and stay within
                                // the history; otherwise the walk ends.
                                if (j2 > repdistm && j2<=patternstartlen)
                                    repdistm = (short)j2;
                                else
                                    SearchPos = max_window;
                            }
                        }
                    }
                    
                    if (!bSearchInterrupted)
                    {
                        if (replen>0)
                        {
                            // Pending literals are flushed before the match token: a negative
                            // count, then the characters. They take two writes when they wrap past
                            // the end of pPattern.
                            if (notsavedlen>0)
                            {
                                {
                                    dlen = (short)(-notsavedlen);
                                    WriteLength(dlen);
                                }
                                {
                                    dlen = (short)(notsavedlen);
                                    rest = max_pattern-notsaved;
                                    if (dlen<rest) rest=dlen;
                                    myout.write( pPattern, notsaved, rest );
                                    if (rest<dlen) myout.write( pPattern, 0, (int)(dlen-rest) );
                                }
                            }
                            WriteLength((short)replen);
                            WriteDistance(repdist);
                            if ((patternpos+=replen) >= max_pattern) patternpos %= max_pattern;
                            notsaved = patternpos;
                            notsavedlen = 0;

                            cmoved = (short)replen;
                        }
                        else
                        {
                            if (++patternpos == max_pattern) patternpos=0;
                            notsavedlen++;
    
                            cmoved = 1;
                            
                            // A literal run is flushed once it reaches datalength, the most one
                            // token can count.
                            if (notsavedlen>=datalength)
                            {
                                dlen = (short)(-datalength);
                                WriteLength(dlen);
                                dlen = (short)(datalength);
                                rest = max_pattern-notsaved;
                                if (dlen<rest) rest=dlen;
                                myout.write( pPattern, notsaved, rest );
                                if (dlen>rest) myout.write( pPattern, 0, (int)(dlen-rest) );
                                if ((notsaved += dlen) >= max_pattern) notsaved %= max_pattern;
                                notsavedlen -= dlen;
                            }
                        }

                        // When the history would exceed max_window, the oldest startrest positions
                        // drop out. Any chain head still pointing at their window slots is reset
                        // to empty, so searches don't start from them.
                        if ((startrest=patternstartlen+cmoved)>max_window)
                        {
                            startrest-=max_window;
                            j1 = patternstart;
                            j2 = patternstart;
                            if ((j2+=startrest) >= max_pattern) j2 %= max_pattern;
                            if (poslink >= patternstartlen)
                                j3 = (short)(poslink-patternstartlen);
                            else
                                j3 = (short)(max_window-(patternstartlen-poslink));
                            while (j1!=j2)
                            {
                                char Hash = HashValue2(j1 );
                                if (pRepStart[Hash]==(char)j3) pRepStart[Hash]=(char)max_window;
                                if (++j1==max_pattern) j1=0;
                                if (++j3==max_window) j3=0;
                            }
                            patternstart = j2;
                            patternstartlen = max_window ;
                        }
                        else
                            patternstartlen += cmoved;
                            
                        // Only positions with all HashLength characters inside the lookahead are
                        // linked now, and at most cmoved of them. With a lookahead of 10 and a
                        // 5-character match, updatelink is min(10 - 7 + 1, 5) = 4.
                        updatelink = (patternendlen>=HashLength)?patternendlen - HashLength + 1:0;
                        if (updatelink > cmoved) updatelink=cmoved;
                        patternendlen -= cmoved;
                        
                        
                        j1 = oldpatternpos;
                        j2 = oldpatternpos;

                        if ((j2+=updatelink) >= max_pattern) j2 %= max_pattern;
                        j3 = poslink;
                        bFirst = true;
                        while (j1!=j2) {
                            // A position whose character equals the one before it is not added to
                            // a chain, so a run of one character adds only its first position.
                            if (bFirst || prev!=pPattern[j1]) {
                                char Hash = HashValue2(j1 );
                                s = j3;
                                pRepLinks[s] = pRepStart[Hash];
                                pRepStart[Hash] = (char)s;
                            }
                            prev = pPattern[j1];
                            bFirst = false;
                            if (++j1==max_pattern) j1=0;
                            if (++j3==max_window) j3=0;
                        }
    
                        if ((poslink+=cmoved) >= max_window) poslink %= max_window;
                        
                        bDone = true;
                    }
                }
            }
        }
        catch (Throwable e)
        {
            bRet = false;
        }
        return bRet;
    }

    public boolean EndWrite()
    {
        boolean bRet = true;;
        try
        {
        	int dlen, rest;
        	int r;
        	
            // A search that paused at the end of input is settled here, and its partial match
            // counts like a finished one if it reaches CompressLength.
            if (bSearchInterrupted)
            {
                if (replenm>=CompressLength && (replen==0 || replenm>replen))
                {
                    replen = replenm;
                    repdist = repdistm;
                    repstart = repstartm;
                }
                if (replen>0)
                {
                    // Literals are pending only when notsaved lags behind patternpos.
                    if (notsaved!=patternpos)
                    {
                        {
                            dlen = (short)(-notsavedlen);
                            WriteLength(dlen);
                        }
                        {
                            dlen = (short)(notsavedlen);
                            rest = max_pattern-notsaved;
                            if (dlen<rest) rest=dlen;
                            myout.write( pPattern, notsaved, rest );
                            if (rest<dlen) myout.write( pPattern, 0, (int)(dlen-rest) );
                        }
                    }
                    WriteLength((short)(replen));
                    WriteDistance(repdist);
                    patternpos = (patternpos+replen) % max_pattern;
                    notsaved = patternpos;
                    notsavedlen = 0;
                    patternendlen=0;
                }
            }
            // Any lookahead still left becomes literals. Each run is one contiguous write, so it
            // is at most datalength long and also stops at the end of pPattern.
            notsavedlen += patternendlen;
            if (notsavedlen>0)
                while (notsavedlen>0)
                {
                    r=notsavedlen;
                    if (r>datalength) r=datalength;
                    if ((max_pattern-notsaved) < r) r=max_pattern-notsaved;
                    dlen = (short)(-r);
                    WriteLength(dlen);
                    myout.write( pPattern, notsaved, r );
                    notsaved = (notsaved+r) % max_pattern;
                    notsavedlen = notsavedlen-r;
                }
        }
        catch (Throwable e)
        {
            bRet = false;
        }
        return bRet;
    }
}

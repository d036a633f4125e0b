package com.calretro.epvlib.jvol;

/*!
    //
    //  Class JTextureImplementation: texture-based implementation of a texture block.
    //
*/
    

public class JTextureImplementation {
    protected JTextureManager m_pCreator;
    public Object texture;


    public JTextureImplementation(JTextureManager pCreator) {
        m_pCreator = pCreator;
    }


    /*
    //
    //  Release: Dereferences logically, not physically.
    //
    */
    public void Release() { 
        // Only drops this reference. The creator's DeleteTextureImpl is not called here.
        this.texture = null; 
    }
}

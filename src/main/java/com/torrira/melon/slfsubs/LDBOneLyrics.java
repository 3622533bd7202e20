/*
 * Ordered list of LDBOneLine entries kept in insertion order in a Vector, with index lookup and a
 * reset.
 */
package com.torrira.melon.slfsubs;

import java.util.Vector;

public class LDBOneLyrics {
    private Vector<LDBOneLine> m_vectorlistOneLine = new Vector<LDBOneLine>();

    public LDBOneLyrics() {
    }

    public void Add(LDBOneLine ldbOneLine) {
        m_vectorlistOneLine.addElement(ldbOneLine);
    }

    public int getSize()
    {
        return m_vectorlistOneLine.size();
    }
    public LDBOneLine getLyricsData( int nIndex )
    {
        // An index at or past the size gives null; a negative index reaches elementAt and throws
        // ArrayIndexOutOfBoundsException.
        return nIndex < m_vectorlistOneLine.size() ? m_vectorlistOneLine.elementAt(nIndex) : null;
    }
    public void initData()
    {
        int n = m_vectorlistOneLine.size();
        // An empty list is left as it is; otherwise every entry is removed.
        if( n > 0 )	{
            m_vectorlistOneLine.removeAllElements();
        }
    }
}

/*
 * Mutable holder for one lyric line: its sync time, sub-line number, text and a current index,
 * each with a plain getter and setter.
 */
package com.torrira.melon.slfsubs;

public class LDBOneLine {
    private int m_nSyncTime = 0;
    private int m_nSubLine = 0;
    private String m_strLyrics = "";
    /**
     * Starts at -1 from the field initializer; the constructor does not reset it, so it stays -1
     * until setCurIndex is called.
     */
    private int m_nCurIndex = -1;
    public LDBOneLine() {
        m_nSyncTime = 0;
        m_nSubLine = 0;
        m_strLyrics = "";
    }

    public void setSyncTime(int nSyncTime)
    {
        m_nSyncTime = nSyncTime;
    }
    public int getSyncTime()
    {
        return m_nSyncTime;
    }
    public void setSubLine(int nSubLine)
    {
        m_nSubLine = nSubLine;
    }
    public int getSubLine()
    {
        return m_nSubLine;
    }
    public void setLyrics(String strLyrics)
    {
        m_strLyrics = strLyrics;
    }
    public String getLyrics()
    {
        return m_strLyrics;
    }
    public void setCurIndex( int nCurIndex )
    {
        m_nCurIndex = nCurIndex;
    }

    public int getCurIndex()
    {
        return m_nCurIndex;
    }
}

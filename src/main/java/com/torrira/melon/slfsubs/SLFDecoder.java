/*
 * Parses a binary lyrics buffer into timed lines and answers lookups on them. getSLFSampling runs
 * the whole parse: it finds a four-byte marker, reads the fixed header after it with
 * loadFrameHeader, which stores the entry count in a field, and then loadEntry walks that many
 * length-time-text records and adds each cleaned line to the shared lyrics list. The dump and
 * lookup methods only read that list, so they give empty results until a parse has added lines.
 * Each parse first resets the count and calls initData on the list.
 */
package com.torrira.melon.slfsubs;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

import timber.log.Timber;

public class SLFDecoder
{
    /**
     * Entry count decoded from the header. loadFrameHeader sets it and loadEntry reads it, so the
     * header must be loaded first.
     */
    private int m_nSLFEntryCount;
    private LDBOneLyrics m_ldb10Lyrics;
    
    public SLFDecoder() {
        this.m_nSLFEntryCount = 0;
        this.m_ldb10Lyrics = new LDBOneLyrics();
    }
    
    /**
     * Returns 0 on success, -1 when no marker is found, -2 when the header runs past the buffer,
     * and -3 when the entry count is zero or less. A header result of exactly 0 is also treated as
     * failure.
     */
    public int getSLFSampling(final byte[] dataBuffer, final int nBuffSize) {
        int nRet = 0;
        this.m_nSLFEntryCount = 0;
        this.m_ldb10Lyrics.initData();
        int dwSize = 0;
        dwSize = nBuffSize;
        final int nXSYLPos = this.getXSYLPosition(dataBuffer, dwSize);
        if (nXSYLPos < 0) {
            nRet = -1;
        }
        else {
            final int nEntryPos = this.loadFrameHeader(dataBuffer, nBuffSize, nXSYLPos);
            if (nEntryPos <= 0) {
                nRet = -2;
            }
            else if (!this.loadEntry(dataBuffer, nBuffSize, nEntryPos)) {
                nRet = -3;
            }
        }
        return nRet;
    }
    
    public int getXSYLPosition(final byte[] encodedDataBuffer, final int nSizeEncodedDataBuffer) {
        // Returns the index where the first match starts, or -1 when the marker is absent.
        for (int nIndex = 0; nIndex < nSizeEncodedDataBuffer - 4; ++nIndex) {
            if (encodedDataBuffer[nIndex + 0] == 88 && encodedDataBuffer[nIndex + 1] == 83 && encodedDataBuffer[nIndex + 2] == 89 && encodedDataBuffer[nIndex + 3] == 76) {
                return nIndex;
            }
        }
        return -1;
    }
    
    public int loadFrameHeader(final byte[] dataBuffer, final int nBufferSize, final int nXSYLTagStartPos) {
        final SLFHeader m_slfHeader = new SLFHeader();
        final int nLimit = Math.min(nBufferSize, dataBuffer.length);
        // The fixed part is the 4 marker bytes plus 4+2+1+3 field bytes, 14 in all, so this check
        // keeps every fixed read below within nLimit.
        final int nFixedHeaderSize = 4 + m_slfHeader.getSizebtFrameSize() + m_slfHeader.getSizebtFrameHeaderFlag()
                + m_slfHeader.getSizebtEncoding() + m_slfHeader.getSizebtLanguage();
        if (nXSYLTagStartPos < 0 || nXSYLTagStartPos > nLimit - nFixedHeaderSize) {
            return -1;
        }
        int i = nXSYLTagStartPos;
        i += 4;
        int nWidth = m_slfHeader.getSizebtFrameSize();
        for (int j = 0; j < nWidth; ++j) {
            m_slfHeader.m_btFrameSize[j] = dataBuffer[i + j];
        }
        i += nWidth;
        nWidth = m_slfHeader.getSizebtFrameHeaderFlag();
        for (int j = 0; j < nWidth; ++j) {
            m_slfHeader.m_btFrameHeaderFlag[j] = dataBuffer[i + j];
        }
        i += nWidth;
        nWidth = m_slfHeader.getSizebtEncoding();
        m_slfHeader.m_btEncoding = dataBuffer[i];
        i += nWidth;
        nWidth = m_slfHeader.getSizebtLanguage();
        for (int j = 0; j < nWidth; ++j) {
            m_slfHeader.m_btLanguage[j] = dataBuffer[i + j];
        }
        i += nWidth;
        // The type string is zero-terminated and capped at 256 bytes. For two non-zero bytes
        // followed by a 0, the width is 2 and i then advances by 3 to step over the terminator.
        nWidth = this.stringLengthWorkerA(dataBuffer, i, Math.min(256, nLimit - i));
        final byte[] chars = new byte[nWidth + 1];
        for (int j = 0; j < nWidth; ++j) {
            chars[j] = dataBuffer[i + j];
        }
        i += nWidth + 1;
        final String strs = new String(chars);
        m_slfHeader.m_szMineType = strs;
        nWidth = m_slfHeader.getSizebtEntryCount();
        // The string has no fixed length, so the entry count needs its own bounds check; -1 here
        // makes getSLFSampling return -2.
        if (i > nLimit - nWidth) {
            return -1;
        }
        for (int j = 0; j < nWidth; ++j) {
            m_slfHeader.m_btEntryCount[j] = dataBuffer[i + j];
        }
        i += nWidth;
        // Only the entry count outlives this method; the other header fields go into a local
        // object that is dropped. The returned index is where the first entry record begins.
        this.m_nSLFEntryCount = this.convertSize(m_slfHeader.m_btEntryCount);
        return i;
    }
    
    public boolean loadEntry(final byte[] entryBuffer, final int nBufferSize, final int nEntryStartPos) {
        // Allows exactly one entry with a sync time below 1 to be dropped: the first such entry
        // seen, wherever it appears.
        boolean bFirst = true;
        if (this.m_nSLFEntryCount > 0) {
            final int nLimit = Math.min(nBufferSize, entryBuffer.length);
            int nStartPos = nEntryStartPos;
            for (int i = 0; i < this.m_nSLFEntryCount; ++i) {
                final SLFEntry slfEntry = new SLFEntry();
                // Stops when the 8-byte length and time prefix would run past the buffer; the
                // method still returns true after any early stop.
                if (nStartPos < 0 || nStartPos > nLimit - (slfEntry.getSizebtEntryLength() + slfEntry.getSizebtEntryTime())) {
                    break;
                }
                int nWidth = slfEntry.getSizebtEntryLength();
                for (int j = 0; j < nWidth; ++j) {
                    slfEntry.m_btEntryLength[j] = entryBuffer[nStartPos + j];
                }
                nStartPos += nWidth;
                nWidth = slfEntry.getSizebtEntryTime();
                for (int j = 0; j < nWidth; ++j) {
                    slfEntry.m_btEntryTime[j] = entryBuffer[nStartPos + j];
                }
                nStartPos += nWidth;
                // A time field of four 127 bytes ends the list early.
                if (slfEntry.m_btEntryTime[0] == 127 && slfEntry.m_btEntryTime[1] == 127 && slfEntry.m_btEntryTime[2] == 127 && slfEntry.m_btEntryTime[3] == 127) {
                    break;
                }
                int nStrLength = this.convertSize(slfEntry.m_btEntryLength);
                // The length field counts its own 8 prefix bytes, so a decoded length of 20 leaves
                // 12 text bytes.
                nStrLength -= 8;
                // A length under 8, or text running past the buffer, ends the parse.
                if (nStrLength < 0 || nStrLength > nLimit - nStartPos) {
                    break;
                }
                // The cleaned bytes always end in at least one zero byte, which becomes NUL
                // characters in the string. The dump methods remove them with trim.
                final byte[] decodeLine = this.removeSGRCode(entryBuffer, nStartPos, nStrLength);
                try {
                    slfEntry.m_szEntryContents = new String(decodeLine, "utf-8");
                }
                catch (UnsupportedEncodingException e) {
                    Timber.e("UnsupportedEncodingException occurred : " + e.getMessage(), e);
                }
                final int nEntryTimes = this.convertSize(slfEntry.m_btEntryTime);
                final LDBOneLine LDBLine = new LDBOneLine();
                LDBLine.setSyncTime(nEntryTimes);
                LDBLine.setLyrics(slfEntry.m_szEntryContents);
                // The first entry whose time is below 1 is skipped; any later one is kept.
                if (LDBLine.getSyncTime() < 1 && bFirst) {
                    bFirst = false;
                }
                else {
                    this.m_ldb10Lyrics.Add(LDBLine);
                }
                nStartPos += nStrLength;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Combines four bytes as 7-bit groups, shifting them by 21, 14, 7 and 0 and adding the
     * results. For example, bytes 0,0,1,2 give 128+2 = 130. Only the first four bytes are read, so
     * the array needs at least four.
     */
    public int convertSize(final byte[] byteSize) {
        int nSize = 0;
        int nPos = 21;
        for (int i = 0; i < 4; ++i) {
            nSize += (byteSize[i] << nPos);
            nPos -= 7;
        }
        return nSize;
    }
    
    public int stringLengthWorkerA(final byte[] startPos, final int nStartPos, final int nMax) {
        int nLength = 0;
        final int cchMaxPrev = nMax;
        int nMaxCopy = nMax;
        // Counts non-zero bytes from nStartPos until a zero, the array end, or nMax bytes. Three
        // non-zero bytes then a 0 with nMax 256 leave nMaxCopy at 253 and return 3. It returns -1
        // when nMax bytes pass without a zero, including when nMax is 0.
        for (int i = nStartPos; nMaxCopy > 0 && i < startPos.length && startPos[i] != 0; ++i, --nMaxCopy) {}
        if (nMaxCopy == 0) {
            nLength = -1;
        }
        if (nLength >= 0) {
            nLength = cchMaxPrev - nMaxCopy;
        }
        return nLength;
    }
    
    public byte[] removeSGRCode(final byte[] entryBuffer, final int nStartCurPos, final int nStrLength) {
        // Clips the span to the bytes left in the array, and to zero for a negative start, so no
        // read goes past the end.
        final int nAvailable = (nStartCurPos < 0) ? 0 : Math.max(0, Math.min(nStrLength, entryBuffer.length - nStartCurPos));
        // The spare byte means the result always ends in a zero, and slots that are never written
        // also stay zero.
        final byte[] decodelyircs = new byte[nAvailable + 1];
        boolean bSGRCode = false;
        int j = 0;
        int destSize = 0;
        for (int i = 0; i < nAvailable; ++i) {
            // A zero byte ends the copy early.
            if (entryBuffer[nStartCurPos + i] == 0) {
                break;
            }
            if (bSGRCode) {
                if (entryBuffer[nStartCurPos + i] != 109) {
                    continue;
                }
                // The closing 109 byte is dropped as well, because leaving skip mode does not copy
                // it. For example, 65,194,155,51,109,66 yields 65,66.
                bSGRCode = false;
            }
            else {
                final byte btValue1 = entryBuffer[nStartCurPos + i];
                // A lookahead past the array end reads as 0, so the pair test cannot go out of
                // bounds.
                final byte btValue2 = (nStartCurPos + i + 1 < entryBuffer.length) ? entryBuffer[nStartCurPos + i + 1] : 0;
                final short preOne = (short)(btValue1 & 0xFF);
                final short preTwo = (short)(btValue2 & 0xFF);
                // The byte pair 194,155 starts skip mode; the 194 byte is not copied, and the 155
                // byte is dropped on the next pass.
                if (preOne == 194 && preTwo == 155) {
                    bSGRCode = true;
                }
                else {
                    decodelyircs[j] = entryBuffer[nStartCurPos + i];
                    ++j;
                    ++destSize;
                }
            }
        }
        return decodelyircs;
    }
    
    /**
     * Builds one Lyric per stored line, with trimmed text and the sync time divided by 1000 as a
     * string, so 12345 becomes "12". A null stored line leaves a null slot in the array.
     */
    public Lyric[] dumpLyrics() {
        final int nCount = this.m_ldb10Lyrics.getSize();
        final Lyric[] lyrics = new Lyric[nCount];
        for (int i = 0; i < nCount; ++i) {
            final LDBOneLine LDBLine = this.m_ldb10Lyrics.getLyricsData(i);
            if (LDBLine != null) {
                LDBLine.getSyncTime();
                final String strline = LDBLine.getLyrics().trim();
                final Lyric lyric = new Lyric(strline, String.valueOf(LDBLine.getSyncTime() / 1000));
                lyrics[i] = lyric;
            }
        }
        return lyrics;
    }
    
    /**
     * Holds the same data in a sorted map keyed by the sync time divided by 1000. Lines that share
     * a key overwrite each other, so only the last one in the list survives.
     */
    public Map<Integer, String> dumpLyricsMap() {
        final Map<Integer, String> lmap = new TreeMap<Integer, String>();
        final int nCount = this.m_ldb10Lyrics.getSize();
        final Lyric[] lyrics = new Lyric[nCount];
        for (int i = 0; i < nCount; ++i) {
            final LDBOneLine LDBLine = this.m_ldb10Lyrics.getLyricsData(i);
            if (LDBLine != null) {
                LDBLine.getSyncTime();
                final String strline = LDBLine.getLyrics().trim();
                lmap.put(LDBLine.getSyncTime() / 1000, strline);
            }
        }
        return lmap;
    }
    
    /**
     * Returns an empty string for an index outside the list or for a null line.
     */
    public String getLineLyrics(final int nIndex) {
        String str = "";
        final int nCount = this.m_ldb10Lyrics.getSize();
        if (nCount > 0 && nIndex >= 0 && nCount > nIndex) {
            final LDBOneLine LDBLine = this.m_ldb10Lyrics.getLyricsData(nIndex);
            if (LDBLine != null) {
                str = LDBLine.getLyrics().trim();
            }
        }
        return str;
    }
    
    /**
     * Returns the line just before the first one whose sync time exceeds nCurTime, clamped to 0,
     * or the last index when none does. It returns -1 only for an empty list. With times 1000,
     * 5000 and 9000: 6000 and 5000 give 1, 500 gives 0, and 10000 gives 2. The result is the
     * current line only when times rise with the index.
     */
    public int getLineIndex(final int nCurTime) {
        int nCurIndex = -1;
        final int nCount = this.m_ldb10Lyrics.getSize();
        if (nCount > 0) {
            int i;
            for (i = 0; i < nCount; ++i) {
                final LDBOneLine LDBLine = this.m_ldb10Lyrics.getLyricsData(i);
                if (LDBLine == null) {
                    continue;
                }
                int nTimes = 0;
                nTimes = LDBLine.getSyncTime();
                if (nCurTime < nTimes) {
                    nCurIndex = i - 1;
                    if (nCurIndex < 0) {
                        nCurIndex = 0;
                        break;
                    }
                    break;
                }
            }
            if (nCurIndex == -1) {
                if (i == nCount && i > 0) {
                    nCurIndex = nCount - 1;
                }
                else {
                    nCurIndex = -1;
                }
            }
        }
        return nCurIndex;
    }
}

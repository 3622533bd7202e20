/*
 * Pulls the ID3v2 tag region out of an MP3 file or byte array so it can be handed to the SLF
 * lyrics decoder. Both extractors read the 10-byte header through GetId3V2Size, reject any tag
 * size at or above the input length or above 15 KB, and then read the tag size plus 16 more bytes
 * into a new buffer. They return null on rejection or on a missing input. getXSYLPos locates the
 * "XSYL" marker inside such a buffer.
 */
package com.torrira.melon.slfsubs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class MP3FileTag {
    public MP3FileTag() { }
    // MP3 Tag 추출하여 리턴.
    public static byte[] getID3V2TagBuffer(String strFilePath) {
        byte[] pTagBuffer = null;
        InputStream fis = null;

        try {
            File file = new File(strFilePath);
            // 파일이 없다면 에러 처리(널을 리턴함).
            if ( !file.exists() ) {
                Timber.e("No Exist-SLF file");
                // A missing file returns null before any stream is opened.
                return pTagBuffer;
            }

            fis  = new FileInputStream(file);
            // 가사 Tag 크기 제한을 15k로 한다.
            final int g_slf_file_size_limit = 15*1024;
            // The length is cast to int; any file under the 15 KB tag limit fits easily, and only
            // the comparison below uses it.
            final int nGetFileSize = (int) file.length();
            int nTagSize = GetId3V2Size(fis);

            // MP3File Tag 크기가 약 15k이상이면 가사 Tag크기가 아니라 판단됨으로 무시함.
            // 파일 사이즈보다 입력받은 Tag의 크기가 크면, 자체가 공백이면 무시함.
            if(nTagSize >= nGetFileSize || nTagSize > g_slf_file_size_limit ) {
                return pTagBuffer;
            }
            else {
                final int nTagOffset = 10 + 6; // 10=ID3의 태그 공통구조+6(SLF Tag Info)
                final int nAllTagSize = nTagOffset + nTagSize;
                pTagBuffer = new byte[nAllTagSize];
                // The stream has already consumed the 10 header bytes in GetId3V2Size, so the
                // buffer is filled from stream offset 10 onward.
                fis.read( pTagBuffer, 0, nAllTagSize );
                fis.close();
                // Clearing the reference after closing keeps the finally block from closing the
                // stream a second time.
                fis = null;
            }
        } catch (IOException e) {
            // Any IOException is logged, and the method returns whatever pTagBuffer holds at that
            // point.
            Timber.e("IOException occurred : " + e.getMessage(), e);
        } finally {
            try { if (fis != null) fis.close(); } catch (IOException ignore) {}
        }

        return pTagBuffer;
    }

    // ID3V2Size 추출 + 10은ID3의 태그 공통구조 크기(SLF Tag Info)
    public static byte[] getID3V2TagBufferFromByteArray(byte[] buff ) {
        byte[] pTagBuffer = null;
        InputStream bis = null;

        if ( buff == null ) {
            return pTagBuffer;
        }
        try {
            bis  = new ByteArrayInputStream( buff );
            final int nBytes = 15;
            final int g_slf_file_size_limit = nBytes*1024;
            final int nGetFileSize = buff.length;
            int nTagSize = GetId3V2Size( bis );
            // The same size rules as the file version apply; on rejection the values are logged
            // and null is returned.
            if (nTagSize >= nGetFileSize || nTagSize > g_slf_file_size_limit) {
                Timber.e("slf Tag Size Error : " + nTagSize );
                Timber.e("slf File Size Error : " + nGetFileSize );
                Timber.e("slf File Size limit bytes : " +  nBytes );
            }
            else {
                final int nTagOffset = 10 + 6; // 10 ID3 file Tag Info
                pTagBuffer = new byte[ nTagOffset + nTagSize ]; // 6 is SLF Tag Header
                bis.read(pTagBuffer, 0, nTagSize + nTagOffset );
                bis.close();
                bis = null;
            }
        } catch (IOException e) {
            Timber.e("IOException occurred : " + e.getMessage(), e);
        } finally {
            try { if (bis != null) bis .close(); } catch (IOException ignore) {
            }
        }
        return pTagBuffer;
    }

    // 태그 크기 조사
    public static int GetId3V2Size(InputStream inputStream) throws IOException {
        int nHeaderSize = 0;
        byte[] header = new byte[10];
        // If fewer than 10 bytes can be read, the rest of the header stays zero, the "ID3" check
        // fails, and the size is 0.
        inputStream.read(header, 0, 10);
        if (header[0] == 'I' && header[1] == 'D' && header[2] == '3') // "ID3" 확장 MP3포맷 확인
        {
            int nPos = 21; // 7*3 = 3byte 필요함.
            // Header bytes 6 to 9 form an ID3v2 synchsafe integer, using 7 bits per byte. For
            // example, 00 00 02 01 gives (2 << 7) + 1 = 257.
            for (int i = 6; i < 10; i++) {
                nHeaderSize += (header[i] & 0x7F) << nPos;
                nPos -= 7; // 21 14 7 0
            }
        }
        return nHeaderSize;
    }

    // "XSYL"포지션 구하기.
    public static int getXSYLPos(byte[] pBuffer, int nBuffSize ) {
        int nIndex = 0;
        // The scan stops before index nBuffSize - 4, so any buffer of 4 bytes or fewer yields -1;
        // otherwise the first match wins.
        for (nIndex = 0; nIndex < nBuffSize - 4; ++nIndex) {
            if ( pBuffer[nIndex] == 'X' && pBuffer[nIndex+1] == 'S' && pBuffer[nIndex+2] == 'Y' && pBuffer[nIndex+3] == 'L') {
                return nIndex;
            }
        }
        return -1;
    }
}

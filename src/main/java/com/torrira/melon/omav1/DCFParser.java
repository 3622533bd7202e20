/*
 * Reads the header at the start of a DCF file: three unsigned bytes give a version and the lengths
 * of a content type and a content URI, and the two strings follow. getHeader returns a filled
 * DcfHeader, or null when the file is missing or cannot be read in full, and close releases the
 * stream on every path.
 */
package com.torrira.melon.omav1;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class DCFParser {
	public static DcfHeader getHeader(String filename) {
        DcfHeader dcfHeader = null;
        String strContentType = null;
        String strContentURI = null;
        File dcfFile = new File(filename);
        FileInputStream input = null;
        DataInputStream dis = null;
        // A missing file returns null before any stream is opened.
        if(!dcfFile.exists()) {
            return dcfHeader;
        }

        try {
            input = new FileInputStream(dcfFile);
            dis = new DataInputStream(input);
            // Header layout: version, content type length, content URI length (one unsigned byte each)
            byte[] dcfHeaderBytes = new byte[3];
            // readFully throws EOFException, which is an IOException, if the file is shorter than
            // three bytes; the catch below then leaves the result null.
            dis.readFully(dcfHeaderBytes);
            // Masking with 0xff reads each byte as unsigned, so 0xC8 becomes 200 rather than -56,
            // and each length falls between 0 and 255.
            int nVersion = dcfHeaderBytes[0] & 0xff;

            int nContentTypeLen = dcfHeaderBytes[1] & 0xff;

            int nContentURILen = dcfHeaderBytes[2] & 0xff;

            byte[] dcfContentTypeBytes = new byte[nContentTypeLen];
            dis.readFully(dcfContentTypeBytes);
            // The bytes are decoded with the platform default charset; a zero length gives an
            // empty string.
            strContentType = new String(dcfContentTypeBytes);

            byte[] dcfContentURIBytes = new byte[nContentURILen];
            dis.readFully(dcfContentURIBytes);
            strContentURI = new String(dcfContentURIBytes);

            dcfHeader = new DcfHeader();
            dcfHeader.setVersion(nVersion);
            dcfHeader.setContentType(strContentType);
            dcfHeader.setContentURI(strContentURI);
        } catch (FileNotFoundException e) {
            Timber.e(e,"FileNotFoundException occurred : %s", e.getMessage());
        } catch (IOException e) {
            Timber.e(e, "IOException occurred : %s", e.getMessage());
        } finally {
            // Closing the DataInputStream also closes the FileInputStream it wraps.
            close(dis);
        }

		return dcfHeader;
	}

	private static void close(InputStream is) {
        try {
            if(is != null) {
                is.close();
            }
        } catch(IOException ioe) {
            Timber.e(ioe, "IOException occurred when closing InputStream : %s", ioe.getMessage());
        }
    }
}

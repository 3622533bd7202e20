/*
 * Holds the parsed DCF header fields; the two string setters also record each string's encoded
 * byte length, so every stored length comes from its stored string.
 */
package com.torrira.melon.omav1;

public class DcfHeader {
	private int nVersion;
	private byte contentTypeLen;
	private String strContentType;
	private byte contentURILen;
	private String strContentURI;
	
	public DcfHeader() {
		contentTypeLen = 0x00;
		strContentType = null;
		contentURILen = 0x00;
		strContentURI = null;			
	}

	public void setVersion(int ver) {
		nVersion = ver;
	}

	public int getVersion() {
		return nVersion;
	}

	public String getContentType() {
		return strContentType;
	}

    protected void setContentType(String contentType) {
        byte[] bytes = contentType.getBytes();
        // Only the low 8 bits are kept, and they are stored signed: 200 bytes reads back as -56
        // and 300 bytes as 44, so callers need & 0xff. contentType must be non-null because
        // getBytes is called on it.
        contentTypeLen = (byte) (bytes.length & 0xff);
        strContentType = contentType;
    }

    public String getContentURI() {
        return strContentURI;
    }

    protected void setContentURI(String contentURI) {
        byte[] bytes = contentURI.getBytes();
        contentURILen = (byte) (bytes.length & 0xff);
        strContentURI = contentURI;
    }

    public byte getContentTypeLen() {
        return contentTypeLen;
    }

    public byte getContentURILen() {
        return contentURILen;
    }
}

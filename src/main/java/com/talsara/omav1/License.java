/*
 * Downloads a DRM rights object and installs it on a DRM server. InstallLicense passes the
 * license's acquisition URL and user id to downloadRO. downloadRO checks that the URL's userId
 * parameter matches and fetches an XML envelope. It base64-decodes each field into a second XML
 * document and reads objectURI and installNotifyURI from it. It then fetches the object over HTTPS
 * into ROInfo.rotext and calls the install-notify URI with a status appended. Results travel as
 * numeric codes, with 0 for success, and InstallLicense hands any fetched text to the server.
 */
package com.talsara.omav1;

import android.util.Log;

import com.talsara.drm.xsync.DRMServer;
import com.talsara.drm.xsync.LicenseData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class License {
	private final static String TAG = License.class.getSimpleName();	
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
          return true;
        }
    };
    
    /**
     * Reads the stream to its end in 4096-byte chunks, turning each chunk into a String with the
     * default charset and joining them.
     */
    static String StringFromInputStream(InputStream is) throws IOException{
    	StringBuffer out    = new StringBuffer();
        byte[]       b      = new byte[4096];
        int          nread;

        while ((nread = is.read(b)) != -1)
        {
            out.append(new String(b, 0, nread));
        }
        return out.toString();
    }
		
	/**
	 * Returns 0 on success with the object text in ro.rotext. Otherwise it returns 4 for a null
	 * URL, 32772 for a missing or mismatched user id, and 6 if no parser can be built. It returns
	 * 272 if the URL cannot be opened, 16385 for content that lacks the expected elements, 276 for
	 * I/O failures and 277 for XML parse errors.
	 */
	private static long downloadRO(String laUrl, String userId, ROInfo ro){  
	    java.net.URLConnection httpconn;
	    
	    //check laUrl
	    if(laUrl == null)
	    	return 4;
	    
	    if(userId == null)
	    	return 32772;
	   
    	try{
			//check userId
			int idx = laUrl.indexOf("userId=");
			int ampIdx = laUrl.indexOf("&");
			if(idx == -1 || ampIdx == -1){
				return 32772;
			}else{
				String urlUserID = laUrl.substring(idx+"userId=".length(), ampIdx);
				
				if(!userId.equals(urlUserID)){
					return 32772;
				}
			}
    	}catch(Exception e){
    		return 32772;
    	}

	    String roText = null;
	    
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    try {
	    	// do not resolve external entities or DTDs in downloaded documents
	    	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    } catch(ParserConfigurationException e) {
	    	// the parser does not support these features
	    }
	    // This builder parses both the envelope and the decoded document.
	    DocumentBuilder builder = null;
	    byte[]          buf        = new byte[8192];
	    
	    try {
	    	builder = dbf.newDocumentBuilder();
	    } catch(ParserConfigurationException e) {
	    	e.printStackTrace();
	    	return 6;	    	
	    }

	    // Opening the connection only builds it; no request is sent until the input stream is
	    // read.
	    try {
	    	URL url = new URL(laUrl);
	    	httpconn = url.openConnection();
	    } catch(IOException e) {
	    	e.printStackTrace();
	    	return 272;
	    }
	    
	    try{
		    if(httpconn != null) {
		    	httpconn.setRequestProperty("User-Agent","Indonesia Melon Download Agent");
		    	if(httpconn != null) {
		    		long len = httpconn.getContentLength () ;
		    		
		    		System.out.println(len);
		    		
		    		InputStream is = httpconn.getInputStream();
		    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    		
		    		int readNum = 0;
		    		while((readNum = is.read(buf)) != -1) {
		    			baos.write(buf, 0, readNum);
		    		}

		    		// The whole body is buffered before parsing, so a short read cannot reach the
		    		// parser.
		    		Document document = builder.parse(new ByteArrayInputStream(baos.toByteArray()));
		    		NodeList nl = document.getElementsByTagName("field");
		    		
		    		if(nl == null)
		    			return 16385;
		    		
		    		// Every field element must carry type="base64Binary"; any other type returns
		    		// 16385 at once. With several fields, roText ends up holding the last one that
		    		// decoded.
		    		for(int i = 0; i < nl.getLength(); i++) {
		    			Node node = nl.item(i);
		    			
		    			NamedNodeMap attrMap = node.getAttributes();
		    			Node attrNode = attrMap.getNamedItem("type");
		    			
		    			if(attrNode.getNodeValue().compareTo("base64Binary") == 0) {
		    				String roBinaryText = node.getFirstChild().getNodeValue().trim();
		    				
		    				// The decoder is looked up by reflection. If the class is absent or
		    				// decoding fails, the error is only printed and roText keeps its
		    				// previous value.
		    				try {
		    					Class<?> base64 = Class.forName("org.apache.commons.codec.binary.Base64");
		    					java.lang.reflect.Method method = base64.getMethod("decodeBase64", new Class[]{byte[].class});
		    					byte[] roArray = (byte[]) method.invoke(base64, new Object[] {roBinaryText.getBytes()});
		    					roText = new String(roArray);
		    					
		    				} catch(Exception e) {
		    					e.printStackTrace();
		    				}
		    			} else {
		    				return 16385;
		    			}
		    		}
		    	}
		    } 
		    
		    String objectURI = null;
		    String	installNotifyURI = null;
		    
		    // roText is still null when the envelope had no field elements or no field decoded.
		    if(roText == null)
		    	return 16385;
		    
		    Document document = builder.parse(new ByteArrayInputStream(roText.getBytes()));
		    NodeList objectURINodeList =  document.getElementsByTagName("objectURI");
		    NodeList installNotifyURINodeList = document.getElementsByTagName("installNotifyURI");
		    
		    if(objectURINodeList == null || installNotifyURINodeList == null) {
		    	return 16385;
		    }
		    
		    // If the decoded document repeats the element, only the text of the last occurrence is
		    // kept; the same holds for installNotifyURI below.
		    for(int i = 0; i < objectURINodeList.getLength(); i++) {
		    	objectURI = objectURINodeList.item(i).getFirstChild().getNodeValue().trim();
		    }
		    
		    for(int i = 0; i < installNotifyURINodeList.getLength(); i++) {
		    	installNotifyURI = installNotifyURINodeList.item(i).getFirstChild().getNodeValue().trim();
		    }
		    
		    if(objectURI == null || installNotifyURI == null) {
		    	return 16385;
		    }
		      
		    try {
		    	URL objURL = new URL(objectURI);
		    	
		    	// The object URI is opened as an HTTPS connection, so it is expected to use https.
		    	httpconn = (HttpsURLConnection) objURL.openConnection();
		    } catch(IOException e) {
		    	e.printStackTrace();
		    	return 276;
		    }
		    
		    if(httpconn != null) {
		    	httpconn.setRequestProperty("User-Agent", "Indonesia Melon Download Agent");
		    	if(httpconn != null) {
		    		try {
		    			HttpsURLConnection httpsConn = (HttpsURLConnection )httpconn;
		    			
		    			httpsConn.setConnectTimeout(10000);
		    			httpsConn.setUseCaches(false);
		    			
		    			httpsConn.getResponseCode();
		    			
		    			// Only HTTP 200 fills ro.rotext. Any other status leaves it null while the
		    			// method still goes on to return 0, so InstallLicense then returns 0
		    			// without installing.
		    			if (httpsConn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
		    				long len = httpsConn.getContentLength () ;
				    		System.out.println(len);		
						
							InputStream is = httpconn.getInputStream();
							
							ro.rotext = StringFromInputStream(is);
		    			}
		    		} catch(IOException e) {
		    	    	e.printStackTrace();
		    	    	return 276;
		    	    }
		    	}
		    }
		    
		    installNotifyURI += "&status=900";
		    
		    httpconn = null;
		    // Failures from here on are only printed and do not change the return code.
		    try {
		    	URL objURL = new URL(installNotifyURI);
		    	httpconn = objURL.openConnection();
		    } catch(IOException e) {
		    	e.printStackTrace();
		    }
		    
		    if(httpconn != null) {
		    	httpconn.setRequestProperty("User-Agent", "Indonesia Melon Download Agent");
		    	if(httpconn != null) {
		    		try {
			    		long len = httpconn.getContentLength () ;
			    		
			    		System.out.println(len);
			    		
			    		// The body is read only to complete the request and is then discarded.
			    		InputStream is = httpconn.getInputStream();
			    		StringBuffer out = new StringBuffer();
			            byte[] b = new byte[4096];
			            
			            int nread;

			            while ((nread = is.read(b)) != -1)
			            {
			                out.append(new String(b, 0, nread));
			            }
			            
			            out.toString();

		    		} catch(IOException e) {
		    	    	e.printStackTrace();
		    	    }
		    	}
		    }		    
		    
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	return 276;
	    } catch (SAXException e) {
	    	e.printStackTrace();
	    	return 277;
	    }

	    return 0;
	}
    
	/**
	 * Returns a nonzero download code unchanged. Otherwise it returns the server's install result,
	 * or 0 when no object text was fetched.
	 */
	public static int InstallLicense(DRMServer drmServer, LicenseData license) {
		ROInfo roinfo = new ROInfo();
		long lRet = downloadRO(license.getLAURL(), license.getUID(), roinfo);
		
		Log.d(TAG, "Download RO Return Code : " + lRet);
		
		if(lRet != 0) 
			return (int) lRet;

		if(lRet == 0 && roinfo.rotext != null) {
			int nRet = drmServer.InstallLicense(roinfo.rotext, roinfo.rotext.length());
			
			return nRet;
		}
		
		return (int) lRet;
	}
}

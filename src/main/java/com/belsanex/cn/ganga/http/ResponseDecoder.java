/*
 * Streams an HTTP response body into an output stream supplied by the caller, unwrapping
 * compressed bodies along the way. configure reads the gzip and close-output options from the
 * request before readResponse runs. readResponse picks one of three streams, based on the stream
 * type and the Content-Encoding header: the raw stream, a GZIPInputStream, or a decoder built by
 * reflection. It then copies the data with either a length-bounded copier or a read-to-end copier,
 * and closes the streams in finally. Any throwable is passed on unchanged through rethrow.
 */
package com.belsanex.cn.ganga.http;

import com.belsanex.cn.ganga.core.StreamCopier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public final class ResponseDecoder extends HttpHandler
{
    long contentLength;
    private boolean closeOutput;
    private boolean gzipEnabled;
    private OutputStream output;

    public ResponseDecoder(OutputStream output, boolean closeOutput) {
        this.output = output;
        this.closeOutput = closeOutput;
    }

    @Override
    public final void configure(HttpURLConnection conn, HttpRequest request, URL url) {
        // Gzip handling defaults to on; the close-output option defaults to the value given to the
        // constructor.
        this.gzipEnabled = ((Boolean)request.getParam(HttpRequest.GZIP_OPTION, Boolean.valueOf(true))).booleanValue();
        this.closeOutput = ((Boolean)request.getParam(HttpRequest.CLOSE_OUTPUT_OPTION, Boolean.valueOf(this.closeOutput))).booleanValue();
    }

    @Override
    public final void readResponse(HttpURLConnection conn) {
        try {
            InputStream is = null;
            InputStream gzipInputStream = null;
            try {
                String contentEncoding = conn.getContentEncoding();
                long contentLength=conn.getContentLength();
                is=conn.getInputStream();
                // If the connection already hands back a decoding stream, it is used as is and the
                // encoding header is not checked.
                if ((is instanceof GZIPInputStream)||(is.getClass().getName().equals(decoderClassName)))
                {
                	gzipInputStream=is;
                } else {
                	// When the gzip option is off or no encoding header is present, the body is
                	// copied without decoding.
                	if((contentEncoding != null)&&(this.gzipEnabled))
                    {
                        contentEncoding = contentEncoding.trim().toLowerCase(Locale.ENGLISH);
                        if (contentEncoding.equals(gzipEncoding))
                        {
                            gzipInputStream = new GZIPInputStream(is);
                        } else if (contentEncoding.equals(decoderEncoding))
                        {
                            try
                            {
                    	        Class klass=Class.forName(decoderClassName);
                    	        Constructor constructor=klass.getConstructor(new Class[]{InputStream.class});
                    	        gzipInputStream=(InputStream)constructor.newInstance(is);
                            } catch(Exception e){
                            	throw new IOException("E1");
                            }
                        } else if (contentEncoding.equals(unsupportedEncoding)){
    						throw new IOException("E2");
                        }
                    }
                }
                // With a known length and no decoder, exactly contentLength bytes are copied. A
                // decoded body, or an unknown length of -1, is read to the end instead. For
                // example, a gzip body with Content-Length 500 decodes to an unknown size, so it
                // takes the copyAll path.
                if( (contentLength>=0)&&(gzipInputStream==null)){
            		StreamCopier.copy(is, contentLength, output, 4096, new SizedCopyCallback(this));
                } else {
                	// On the read-to-end path, gzipInputStream is pointed at the raw stream so
                	// that the finally block closes it as well.
                	if(gzipInputStream==null) gzipInputStream = is;
                	StreamCopier.copyAll(gzipInputStream, output, 4096, new StreamCopyCallback(this));
                }
            } finally {
    	        if (closeOutput){
    		        if( output != null )
    	                try {
    	                    output.close();
    	                } catch(Exception e) {
    	                }
    	        }
                if (gzipInputStream != null)
                    try {
                        gzipInputStream.close();
                    } catch (Exception e) {
                    	
                    }
            }
        } catch (Throwable thrown) {
            // T is fixed to RuntimeException here, so the compiler demands no throws clause, even
            // though the original checked throwable is what actually propagates.
            throw ResponseDecoder.<RuntimeException>rethrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at run time, so the same object is thrown and the
        // declared return value is never produced.
        throw (T) thrown;
    }
}

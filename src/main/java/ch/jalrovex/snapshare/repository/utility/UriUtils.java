/*
 * Helpers for URIs shared into the app. They read an extension and MIME type through the
 * ContentResolver, with MimeTypeMap used as a fallback. They also open an input stream, find a
 * display name, build file URIs and check a batch of URIs against accepted MIME patterns. When the
 * content provider gives nothing, most lookups fall back to the URI's path.
 */
package ch.jalrovex.snapshare.repository.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class UriUtils {
	
	public static String getExtension(Uri uri, Context context) {
		
		final String mimeType = context.getContentResolver().getType(uri);
		// The result is null when no extension maps to the type the resolver reports.
		return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
	}
	
	/**
	 * Retrieves a file input stream from a given content URI.
	 */
	public static FileInputStream getFileIS(Uri uri, Context context) {
		
		try {
	        // The content provider is tried first, which covers content URIs.
	        ParcelFileDescriptor parcelFD = context.getContentResolver().openFileDescriptor(uri, "r");
	        // closing the stream closes the descriptor's holder too
	        return new ParcelFileDescriptor.AutoCloseInputStream(parcelFD);
	    } catch (FileNotFoundException ex) {
	        ex.printStackTrace();
	    }
		
		try {
			// Fallback that treats the URI path as a filesystem path, as for file URIs.
			return new FileInputStream(uri.getPath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		// Reached only when both ways fail, so callers must handle null.
		return null;
	}
	
	/**
	 * Retrieves the file name from a given content URI.
	 */
	public static String getFileNameFromUri(final Uri uri, final Context context) {
		
		String result = null;
	    // Only content URIs are queried for a DISPLAY_NAME.
	    if (uri.getScheme().equals("content")) {
	        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
	        try {
	            if (cursor != null && cursor.moveToFirst()) {
	                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
	            }
	        } finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
	    }
	    
	    if (result == null) {
	        // Fallback to the last path segment, e.g. "/storage/docs/a.pdf" gives "a.pdf".
	        result = uri.getPath();
	        int cut = result.lastIndexOf('/');
	        if (cut != -1) {
	            result = result.substring(cut + 1);
	        }
	    }
	    
	    return result;
	}
	
	public static String getMimeType(final ArrayList<Uri> uris, final Context context) {
		
		// Only the first URI decides the result for the whole list.
		if(uris!=null && uris.size() > 0) {
			Uri uri = uris.get(0);
			String extension = getExtension(uri, context);
		    if (extension == null) {
		    	extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
		    }		    
		    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		
		return null;
	}

    public static Uri initWithPath(String providerPath) {
        return Uri.parse("file://" + providerPath);
    }

    /**
     * Returns null when either list is null or empty, or when every URI matches a pattern.
     * Otherwise it returns the MIME type of the first URI that does not match, or "Unknown" when
     * that URI's type could not be found.
     */
    public static String parseUnsupportedFileTypes(final ArrayList<Uri> uris, List<String> mimeTypes, final Context context) {

        if(uris==null || uris.isEmpty() || mimeTypes==null || mimeTypes.isEmpty()) {
            return null;
        }

        boolean acceptable = false;
        final ContentResolver resolver = context.getContentResolver();
        String mimeType = null;

        for(Uri uri : uris) {
            mimeType = resolver.getType(uri);
            String fileType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

            if (mimeType==null) {
                // Spaces are removed from the path before the extension lookup.
                fileType = MimeTypeMap.getFileExtensionFromUrl(uri.getPath().replace(" ", ""));
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
            }

            if (mimeType!=null) {
                acceptable = false;

                for(String mime : mimeTypes) {
                    mime = mime.replace("*", "");
                    if(mimeType.contains(mime)) {
                        acceptable = true;
                        // The loop still checks the remaining patterns, but acceptable stays true.
                        continue;
                    }
                }
            } else {
                acceptable = false;
            }

            if(!acceptable) {
                return mimeType!=null? mimeType : "Unknown";
            }

        }

        // Any URI that fails to match returns early, so reaching this line means every URI matched
        // and the result is null.
        return acceptable? null : mimeType;
    }
	
}

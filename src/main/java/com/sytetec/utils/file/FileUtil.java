/*
 * Reads a text file bundled in the app's assets and returns its lines in order, decoding bytes
 * with the platform default charset.
 */
package com.sytetec.utils.file;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    
    public static List<String> readAssetFile(Context context,String filePath)  throws IOException{  
        List<String> ret = new ArrayList<String>();  
        BufferedReader reader  =  new  BufferedReader( new  InputStreamReader( new  BufferedInputStream( context.getAssets().open(filePath))));  
        String line;  
        // readLine strips line terminators and returns null at end of stream, so an empty asset
        // yields an empty list.
        while ((line = reader.readLine()) != null) {  
            ret.add(line);  
        }  
        reader.close();
        return ret;  
    }  
}

/*
 * Loads one serialized list of trace records, cuts it into consecutive fixed-size chunks and
 * writes each chunk to its own serialized file. The constructor reads the whole list into memory
 * once; each splitTraceFile call then chunks that copy and rewrites the numbered files next to the
 * source path.
 */
package com.evvelix.wizard.split;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileSplitter {

    private ArrayList bigList;

    private String bigTraceFileName;

    public FileSplitter(String fileName) throws IOException, ClassNotFoundException{
        this.bigTraceFileName = fileName;
        bigList = readJpList(fileName);
    }

    public ArrayList splitTraceFile(int listSize) throws IOException{
        ArrayList outputList = new ArrayList();
        int startIndex = 0 ;
        int endIndex = listSize;
        
        // With 5 elements and size 2 this copies [0,2) and [2,4), leaving startIndex 4 and
        // endIndex 6.
        while(endIndex <= bigList.size()){
            ArrayList list = new ArrayList();
            for(int i=startIndex;i<endIndex;i++){
                list.add(bigList.get(i));
            }
            outputList.add(list);
            
            startIndex = endIndex;
            endIndex = startIndex + listSize;
        }
        
        // remaining elements that do not fill a whole chunk
        if(endIndex > bigList.size() && startIndex < bigList.size()){
            // Here element 4 becomes a third chunk; an even split or an empty source adds nothing.
            ArrayList list = new ArrayList();
            for(int i=startIndex;i<bigList.size();i++){
                list.add(bigList.get(i));
            }
            outputList.add(list);
        }
        
        String fileName = getFileName(bigTraceFileName);
        for(int index=0;index < outputList.size() ;index++){
            // Numbering starts at 1, so trace.ser yields trace_1.ser, trace_2.ser and so on.
            writeToFile(fileName + "_" + (index + 1) + ".ser",(ArrayList)outputList.get(index));
        }
        return outputList;
    }    
    
    private ArrayList readJpList(String fileName)throws IOException, ClassNotFoundException{
        ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(fileName));
        ArrayList list = (ArrayList) objectInputStream.readObject();
        
        objectInputStream.close();
        return list;
    }

    private String getFileName(String traceFileName) {
        int dot = traceFileName.lastIndexOf('.');
        // Cuts at the last dot only, so a.b.ser becomes a.b; a name without a dot is kept whole.
        return dot < 0 ? traceFileName : traceFileName.substring(0 ,dot);    
    }

    
    private void writeToFile(String fileName , List list) throws IOException{
        ObjectOutputStream oos = null ;
        try{
            oos = new ObjectOutputStream(new FileOutputStream(fileName));
            oos.writeObject(list);
            oos.flush();
        }catch(IOException e){
            e.printStackTrace();
            // Rethrown after printing, so the caller stops at the first chunk it cannot write; the
            // close below swallows its own errors.
            throw e;
        }finally{
            try{
                if(oos != null){
                    oos.close();
                }
            }catch(Exception e){
            }
        }
    }
    
    public static void main(String st[]) throws IOException,ClassNotFoundException {
        new FileSplitter("CallTrace_http-0.0.0.0-8080-1.ser").splitTraceFile(2);
    }
}

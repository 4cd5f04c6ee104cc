/*
 * Serializable descriptions of what a client should do after a procedure finishes: show a result,
 * save a file, refresh or open a record, refresh a layer or highlight graphic objects. Each nested
 * subclass passes its PostProcessType to the protected constructor. A receiver can therefore
 * switch on getType, then cast to the matching class to read its values. SaveFile also builds a
 * zip archive in memory across several addFile calls, and closeZip finishes it.
 */
package com.galsavex.wc.jms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Параметры для пост обработки результата.
 * 
 */
public class PostProcess implements Serializable {
	private static final long serialVersionUID = -8487040245034887699L;

    public static enum PostProcessType {
        SHOW_RESULT,
        SAVE_FILE,
        SAVE_ZIP_FILE,
        REFRESH_FACTDSCR,
        REFRESH_LAYER,
        OPEN_FACTDSCR,
        SHOW_GRAPHIC_OBJECTS;
    }

    /**
     * Fixed by the subclass constructor and never changed afterwards.
     */
    private PostProcessType type;

    protected PostProcess(PostProcessType type) {
        this.type = type;
    }

    public PostProcessType getType() {
        return type;
    }

    public static class ShowResult extends PostProcess {
        @NotNull
        private String message;
        @Nullable
        private Object result;
        /**
         * Although result is declared not null here, the one-argument constructor stores null, so
         * readers of getResult must handle null.
         */
        public ShowResult(@NotNull String message, @NotNull Object result) {
            super(PostProcessType.SHOW_RESULT);
            this.message = message;
            this.result = result;
        }

        public ShowResult(@NotNull String message) {
            super(PostProcessType.SHOW_RESULT);
            this.message = message;
            this.result = null;
        }

        @NotNull
        public String getMessage() {
            return message;
        }

        @Nullable
        public Object getResult() {
            return result;
        }
    }

    /**
     * Collects files into one in-memory zip. The constructor adds the first file and its extension
     * filter, addFile appends more entries, and closeZip turns the archive into the byte array
     * returned by getData, which is null until then.
     */
    public static class SaveFile extends PostProcess {
        private byte[] data; private String fileName;
        /**
         * Both stream fields are non-null only while an archive is open; ZipOutputStream and
         * ByteArrayOutputStream are not Serializable, so closeZip must run before the object is
         * serialized.
         */
        private ByteArrayOutputStream out;
        private ZipOutputStream zip;
        /**
         * Counts every entry added, across archives; closeZip does not reset it.
         */
        private int count 	= 0;
	/**
	 * Parallel lists: the filter at index i is described by the entry of descrs at index i, and
	 * addExt keeps them in step.
	 */
	private List <String[]> extensions;
	private List <String> descrs;
        public SaveFile(byte[] data, String fileName, String[] ext, String descr) throws IOException {
			// Reports SAVE_ZIP_FILE, the same type as SaveZipFile, so getType alone does not tell
			// the two apart.
			super(PostProcessType.SAVE_ZIP_FILE);
            // addFile runs before the lists exist; it does not use them, so this order works.
            addFile(data, fileName);
            
            extensions = new LinkedList<String[]>();
            descrs = new LinkedList<String>();
            addExt(ext, descr);
        }
        
        public void addExt(String [] ext, String descr) {
        	extensions.add(ext);
        	descrs.add(descr);
        }
        
        public void addFile( byte[] data, String fileName ) throws IOException {
        	// The first call for an archive opens the streams and fixes fileName; later entries
        	// keep that name as the archive's name.
        	if(zip == null){
        		out = new ByteArrayOutputStream();
        		zip = new ZipOutputStream(out);
        		zip.setLevel(Deflater.BEST_COMPRESSION);
        		
        		this.fileName = fileName;
        	}
        	// ZipOutputStream rejects a duplicate entry name with a ZipException, so each fileName
        	// within one archive must be distinct.
        	zip.putNextEntry(new ZipEntry(fileName));
	  		zip.write(data, 0, data.length);
	  		zip.closeEntry();
	    	count++;
        }
        
        /**
         * Must follow an addFile: with no open archive zip is null and this throws. Afterwards, a
         * new addFile starts a fresh archive whose own closeZip replaces data.
         */
        public void closeZip() throws IOException {
        	zip.close();
        	data = out.toByteArray();
        	zip = null;
        	out = null;
        }
        
        public String [] getExtension(int index) {
        	return extensions.get(index);
        }
        public String getDescr(int index) {
        	return descrs.get(index);
        }
        public int getCountFiles() {
        	return count;
        }
        /**
         * Number of extension filters, not of files: after the constructor and one addExt it is 2,
         * whatever getCountFiles returns.
         */
        public int size() {
        	return extensions.size();
        }
        public byte[] getData() {
            return data;
        }


        public String getFileName() {
            return fileName;
        }
    }

    public static class SaveZipFile extends PostProcess {
        private String defaultName;
        private byte[] data;
        public SaveZipFile(String defaultName, byte[] data) {
            super(PostProcessType.SAVE_ZIP_FILE);
            this.data = data;
            this.defaultName = defaultName;
        }
        public byte[] getData() {
            return data;
        }

        public String getDefaultName() {
            return defaultName;
        }
    }

    public static class RefreshFactDscr extends PostProcess {
        private Object factDscrId, bankId;
        public RefreshFactDscr(Object factDscrId,Object bankId) {
            super(PostProcessType.REFRESH_FACTDSCR);
            this.factDscrId = factDscrId;
            this.bankId = bankId;   
        }

        public Object getFactDscrId() {
            return factDscrId;
        }

        public Object getBankId() {
            return bankId;  
        }
    }

    public static class RefreshLayer extends PostProcess {
        private Object layerId, bankId,modelId;
        public RefreshLayer(Object layerId,Object bankId,Object modelId) {
            super(PostProcessType.REFRESH_LAYER);
            this.layerId = layerId;
            this.bankId = bankId;   
            this.modelId=modelId;
        }

        public Object getLayerId() {
            return layerId;
        }

        public Object getBankId() {
            return bankId;
        }

        public Object getModelId(){
        	return modelId;
        }
    }
    
    public static class ShowGraphicObjects extends PostProcess{
    	private Object modelId; 
    	private Object layerId;
    	private List<Object> graphIds;
    	private Object bankId;
    	
		/**
		 * graphIds is kept as passed, not copied, so when it is mutable the caller's own list is
		 * the one addGraphicObjects changes.
		 */
		public ShowGraphicObjects(Object modelId, Object bankId, Object layerId, @NotNull
		List<Object> graphIds) {
			super(PostProcessType.SHOW_GRAPHIC_OBJECTS);
			this.modelId = modelId;
			this.layerId = layerId;
			this.graphIds = graphIds;
			this.bankId = bankId;
		}

		public Object getModelId() {
			return modelId;
		}

		public Object getLayerId() {
			return layerId;
		}

		public List<Object> getGraphIds() {
			return graphIds;
		}
		
		public Object getBankId() {
			return bankId;
		}
		
		public void addGraphicObjects(List<Object> ids) {
			// Example: with graphIds [a, b], adding [b, c, c] gives [a, b, c], because contains
			// also sees ids added earlier in the same loop. Once the list has been swapped for a
			// copy, a list obtained earlier from getGraphIds no longer sees additions.
			for (Object id : ids) {
				if (!graphIds.contains(id)) {
                    try {
                        graphIds.add(id);
                    } catch (UnsupportedOperationException ex) {
                        // the passed list may be unmodifiable; switch to a mutable copy
                        graphIds = new ArrayList<Object>(graphIds);
                        graphIds.add(id);
                    }

                }
			}
		}
    }
	public static class OpenFactDscr extends PostProcess {
        private Object factDscrId, bankId;
        public OpenFactDscr(Object factDscrId,Object bankId) {
            super(PostProcessType.OPEN_FACTDSCR);
            this.factDscrId = factDscrId;
            this.bankId = bankId;   
        }

        public Object getFactDscrId() {
            return factDscrId;
        }

        public Object getBankId() {
            return bankId;  
        }
    }

}

package com.galsavex.wc.util.htmltoxml;

import java.io.IOException;
import java.io.Reader;

/**
 * Обрабатывает текст в форматах MSOffice.
 * Комментирует тэг <![] !]>, преобразуемый в быстром формате (который поддерживает MSOffice) в формат, который поддерживает xml
 * */
public class WordHtmlReader extends Reader implements WordHtmlConsts {
	private Reader in;
	private final int bufferSize = 1024;
	private char[] readArray = new char[bufferSize];
	/**
	 * Larger than readArray because wrapping grows text: <![ (3 chars) becomes <!--<![ (7), and ]>
	 * (2) becomes ]>--> (5). When a wrapped tag no longer fits, prepare stops and leaves the rest
	 * in readArray.
	 */
	private char[] writeArray = new char[1280];
		
	private int readIndex = 0;
	private int readLen = 0;
	
	private int writeIndex = 0;
	private int writeLen = 0;
	
	/**
	 * обозначает, что мы находимся внути тэга <![ !]>
	 * */
	boolean startTag = false;
	
	/**
	 * обозначает, что мы находимся внутри коментария <!-- -->
	 * */
	boolean startComment = false;
	
	boolean endRead = false;
	
	/**
	 * The longest tag, four here (<!--): reRead keeps reading until at least this many chars are
	 * buffered or input ends.
	 */
	private final int reserve = Math.max(Math.max(startPreprocessorTag.length, endPreprocessorTag.length), Math.max(startCommentTag.length, endCommentTag.length));
	
	public WordHtmlReader(Reader in) {
		this.in = in;
	}

	public WordHtmlReader(Object lock, Reader in) {
		super(lock);
		this.in = in;
	}

	public void close() throws IOException {
		in.close();
	}

	// проверяет массив в readArray со смещением index на наличие в нем массива чаров tag
	private boolean isTag(int index, char[] tag) {
		if (readLen < index + tag.length) {
			return false;
		} else {
			// выход за пределы readArray исключен
			for (int i = 0; i < tag.length; ++i)
				if (readArray[i + index] != tag[i])
					return false;
		}

		return true;
	}

	// заполняет к началу readArray новыми элементами
	private void reRead() throws IOException {
		// Unconsumed chars move to the front of readArray before more input is appended after
		// them.
		if (readIndex < readLen) {
			readLen -= readIndex;			
			System.arraycopy(readArray, readIndex, readArray, 0, readLen);
			readIndex = 0;								
		} else {
			readLen = 0;
			readIndex = 0;
		}
		
		int rn;
		while (readLen < reserve && !endRead) {
			rn = in.read(readArray, readLen, readArray.length - readLen);
			if (rn != -1)
				readLen += rn;
			else
				endRead = true;
		}		
	}

	// записывает в writeArray в позицию pos (если она вместится в writeArray) новый тег 				
	private int prepareTag(int pos, char[] openTag, char[] closeTag) {			
		if (writeArray.length < pos + openTag.length + closeTag.length)
			return pos;
		System.arraycopy(openTag, 0, writeArray, pos, openTag.length);
		pos += openTag.length;
		
		System.arraycopy(closeTag, 0, writeArray, pos, closeTag.length);
		pos += closeTag.length;
		
		return pos;		
	}

	// преобразует readArray в writeArray. Заключает тэг <![ ]> в комментарий
	private void prepare() {
		// Nothing new is produced until the caller has drained writeArray.
		if (writeIndex < writeLen)
			return;

		if (endRead && readLen == 0) {
			writeIndex = 0;
			writeLen = 0;
			return;
		}

		int writePos = 0;

		while (readIndex < readLen && writePos < writeArray.length) {			
			// Inside an existing <!-- --> comment a <![ ]> tag is copied as is, because wrapping
			// it would nest comments.
			if (!startComment && isTag(readIndex, startCommentTag) && startCommentTag.length != 0) {
				if (writeArray.length < writePos + startCommentTag.length)
					break;
				if (readArray.length < readIndex + startCommentTag.length)
					break;
				System.arraycopy(startCommentTag, 0, writeArray, writePos, startCommentTag.length);
				startComment = true;
				writePos += startCommentTag.length;
				readIndex += startCommentTag.length;
			} else if (startComment && isTag(readIndex, endCommentTag) && endCommentTag.length != 0) {
				if (writeArray.length < writePos + endCommentTag.length)
					break;
				if (readArray.length < readIndex + endCommentTag.length)
					break;
				System.arraycopy(endCommentTag, 0, writeArray, writePos, endCommentTag.length);
				startComment = false;
				writePos += endCommentTag.length;
				readIndex += endCommentTag.length;
			} else if (!startComment && isTag(readIndex, startPreprocessorTag) && startPreprocessorTag.length != 0) {
				int writePosOld = writePos;
				writePos = prepareTag(writePos, prefix, startPreprocessorTag);
				if (writePosOld == writePos)
					break;
				startTag = true;
				readIndex += startPreprocessorTag.length;
			} else if (!startComment && startTag && isTag(readIndex, endPreprocessorTag) && endPreprocessorTag.length != 0) {				
				int writePosOld = writePos;			
				writePos = prepareTag(writePos, endPreprocessorTag, postfix);
				if (writePosOld == writePos)
					break;
				startTag = false;
				readIndex += endPreprocessorTag.length;
			} else if (!endRead && readLen < readIndex + reserve && (readArray[readIndex] == startPreprocessorTag[0] || readArray[readIndex] == endPreprocessorTag[0] || readArray[readIndex] == endCommentTag[0])) {
				// A tag cut off by the end of the read data waits for the next read; <!-- starts as <![ does.
				break;
			} else {			
				writeArray[writePos] = readArray[readIndex];
				++writePos;
				++readIndex;
			}
		}
		
		writeIndex = 0;
		writeLen = writePos;		
	}

	public int read(char[] buffer, int offset, int length) throws IOException {
		if (endRead && readLen <= 0 && writeLen <= 0)
			return -1;
		
		int writePos = 0;
		int len = 0;
		
		reRead();
		prepare();
		
		// Keeps converting and copying until the caller's buffer is full or no converted text
		// remains.
		while (writePos < length && writeLen != 0) {
			len = Math.min(length - writePos, writeLen - writeIndex);			
			System.arraycopy(writeArray, writeIndex, buffer, writePos + offset, len);
			
			writePos += len;
			writeIndex += len;						
			
			if (writePos < length) {
				reRead();
				prepare();				
			}
		}
		
		return writePos == 0 ? -1 : writePos;
	}
}

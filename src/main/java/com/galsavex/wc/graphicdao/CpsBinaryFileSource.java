/*
 * Reads and writes graphic objects in a group of little-endian binary files that share one base
 * path. The .adb file holds object records, and .adl is an index that maps object ids to .adb
 * offsets: a sorted block followed by an unsorted tail. The .ads file holds text records, and one
 * file per level, named base + level + ".adl", lists ids with their .ads offsets. unparse encodes
 * an object's contours into a byte block and parse decodes one. createGraphicObject appends to all
 * four files, changeGraphicObject appends a new record and repoints the index entry,
 * deleteGraphicObject overwrites the index entry, and readObjectFromMetricFile looks up the index
 * and parses from a .adb stream. Coordinates are stored as integers in units of arcSegSize, and
 * each call opens and closes its own files.
 */
package com.galsavex.wc.graphicdao;

import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicMath;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.util.FontManager;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.util.io.DirectBAOS;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

/**
 * Класс доступа к источнику данных - бинарный файл Гикад
 *
* @model
 */
public class CpsBinaryFileSource {

    /**
     * контур является полигоном
     */
    private static final int CONT_POLYGON = 0;
    /**
     * контур является линией (незамкнутым полигоном)
     */
    private static final int CONT_POLYLINE = 1;
    /**
     * набор несвязанных точек
     */
    private static final int CONT_POINT = 2;
    /**
     * контур является текстом
     */
    private static final int CONT_TEXT = 3;
    /**
     * контур является изображением
     */
    private static final int CONT_BITMAP = 4;
    /**
     * контур является форматированным текстом
     */
    private static final int CONT_FMTTEXT = 5;

    /**
     * Flags taken from the high byte of a contour's 2-byte type word in parse: PTS_H adds a third
     * stored value (Z) per point and PTS_LINK adds a fourth. unparse never sets either, so the
     * contours it writes carry only X and Y.
     */
    private static final int PTS_H = (1 << 0);       //1
    /**
     * With PTS_LINK set, parseCoord builds a four-dimension coordinate even when PTS_H is clear,
     * leaving index 2 unset and putting the link value at index 3.
     */
    private static final int PTS_LINK = (1 << 1);    //2

    /**
     * Same bit as FT_HAVEFONTFACE; the text helpers below test and set that constant.
     */
    private static final int TXT_FMT_HAVEFONTFACE = (1<<29); //536870912

    /*
     * действительные только для CONT_FMTTEXT
     */

    // минимальный допустимый размер шрифта, num
    private static final int FT_MINSIZE    =  0x000000ff;
    // максимальный допустимый размер шрифта, num
    private static final int FT_MAXSIZE    =  0x0000ff00;

    // вертикальное выравнивание
    private static final int FT_VALIGN     =  0x00030000;

    // горизонтальное выравнивание
    private static final int FT_HALIGN     =  0x000c0000;

    // вес (толщина) шрифта, num
    private static final int FT_WEIGHT     =  0x00f00000;

    // жирный
    private static final int FT_BOLD       =  0x00300000;  //xxx & (3<<20) !=0

    // наклонный
    private static final int FT_ITALIC     =  0x01000000;  //xxx & (1<<24) !=0

    // подчеркнутый
    private static final int FT_UNDERLINE  =  0x02000000;

    // зачеркнутый
    private static final int FT_STRIKEOUT  =  0x04000000;

    // разрешено изменять размер шрифта
    private static final int FT_CANSCALE   =  0x08000000;

    // линейный шрифт
    private static final int FT_LINEAR     =  0x10000000;

    // поле szFontName содержит имя шрифта
    private static final int FT_HAVEFONTFACE = 0x20000000; //536870912

    // размер шрифта, num
    private static int getMinFontSize(int attr) { return ((attr) & FT_MINSIZE); }
    /**
     * Takes bits 8-15, so attr 0x00001E0C gives 0x1E = 30.
     */
    private static int getMaxFontSize(int attr) { return (((attr) & FT_MAXSIZE) >> 8); }
    /**
     * Vertical alignment is bits 16-17, so the result is 0..3.
     */
    private static int getValign(int attr) { return (((attr) & FT_VALIGN) >> 16); }
    /**
     * Horizontal alignment is bits 18-19; for example 0x00080000 gives 2.
     */
    private static int getHalign(int attr) { return (((attr) & FT_HALIGN) >> 18); }
    // вес (толщина) шрифта, num
    private static int getWeight(int attr) { return (((attr) & FT_WEIGHT) >> 20); }

    /**
     * FT_BOLD covers the two low bits (20-21) of the weight field, so a weight with either bit set
     * reads as bold: weight 1 (0x00100000) is bold, weight 4 (0x00400000) is not.
     */
    private static boolean isBold(int attr) { return (((attr) & FT_BOLD) != 0); }
    private static boolean isItalic(int attr) { return (((attr) & FT_ITALIC) != 0); }
    private static boolean isUnderline(int attr) { return (((attr) & FT_UNDERLINE) != 0); }
    private static boolean isStrikeOut(int attr) { return (((attr) & FT_STRIKEOUT) != 0); }
    private static boolean isCanScale(int attr) { return (((attr) & FT_CANSCALE) != 0); }
    private static boolean isLinear(int attr) { return (((attr) & FT_LINEAR) != 0); }
    /**
     * Bit 29; when it is set, parse splits the stored string at its first ';' into a font name and
     * the text.
     */
    private static boolean isHaveFontFace(int attr) { return (((attr) & FT_HAVEFONTFACE) !=0); }

    /**
     * The setters only OR bits in and never clear them, so the field must be zero in attr
     * beforehand. size must fit 0..255, or its upper bits land in the max-size field: size 300
     * (0x12C) sets min 0x2C and adds 1 to max.
     */
    private static int setMinFontSize(int attr, int size) { return ((attr) | (size)); }
    /**
     * size must fit 0..255 to stay inside bits 8-15.
     */
    private static int setMaxFontSize(int attr, int size) { return ((attr) | ((size) << 8)); }
    /**
     * value must be 0..3; value 4 would set bit 18, the first horizontal-alignment bit.
     */
    private static int setValign(int attr, int value) { return ((attr) | (value << 16)) ; }
    /**
     * value must be 0..3; larger values spill into the weight field that starts at bit 20.
     */
    private static int setHalign(int attr, int value){ return ((attr) | (value << 18)); }
    // вес (толщина) шрифта, num
    private static int setWeight(int attr, int value){ return ((attr) | (value << 20)); }

    /**
     * These add the bit only when set is true; passing false leaves a bit that is already set in
     * place. setBold ORs 3 into the weight field (bits 20 and 21).
     */
    private static int setBold(int attr, boolean set){ return (set ? (attr) |  FT_BOLD : attr); }
    private static int setItalic(int attr, boolean set){ return (set ? (attr) |  FT_ITALIC : attr); }
    private static int setUnderline(int attr, boolean set){ return (set ? (attr) |  FT_UNDERLINE : attr); }
    private static int setStrikeOut(int attr, boolean set){ return (set ? (attr) |  FT_STRIKEOUT : attr); }
    private static int setCanScale(int attr, boolean set){ return (set ? (attr) |  FT_CANSCALE : attr); }
    private static int setLinear(int attr, boolean set){ return (set ? (attr) |  FT_LINEAR : attr); }
    private static int setHaveFontFace(int attr, boolean set) { return (set ? (attr) |  FT_HAVEFONTFACE : attr); }


    /**
     * Base path without extension; each operation appends ".adb", ".adl", ".ads" or level + ".adl"
     * to it.
     */
    private String binaryFilePath;

    /**
     * Only stores the path; each operation checks that its files exist when it runs.
     */
    public CpsBinaryFileSource(String filePath) {
        binaryFilePath = filePath;
    }

    /**
     * изменить объект подложки по идентификатору
     *
     * @model
     * @param gObject объект графики
     * @throws GraphicException
     */
    public void changeGraphicObject(GraphicObject gObject, double arcSegSize) throws GraphicException {
        // Both handles start null so the catch block can tell which files were opened before a
        // failure.
        RandomAccessFile adbFile = null;
        RandomAccessFile adlFile = null;
        try {
            final File adbF = new File(binaryFilePath + ".adb");
            final File adlF = new File(binaryFilePath + ".adl");
            // Checked up front because opening with "rw" would otherwise create an empty file.
            // Both checks sit inside the try, so 6048 or 6049 reaches the caller as the cause of
            // 6040.
            if (!adbF.exists()) {
                throw new GraphicException(6048);
            }
            if (!adlF.exists()) {
                throw new GraphicException(6049);
            }

            // Opening inside doPrivileged makes a security manager check the file permission
            // against this class's protection domain rather than against every caller on the
            // stack.
            adbFile = AccessController.doPrivileged(new PrivilegedExceptionAction<RandomAccessFile>() {
                public RandomAccessFile run() throws FileNotFoundException {
                    return new RandomAccessFile(adbF, "rw");
                }
            });
            adlFile = AccessController.doPrivileged(new PrivilegedExceptionAction<RandomAccessFile>() {
                public RandomAccessFile run() throws FileNotFoundException {
                    return new RandomAccessFile(adlF, "rw");
                }
            });
            // *****************************************************************
            //  Поиск объекта
            // *****************************************************************
            // в заголовке:
            // 16: сечение записи  4 байта
            // 20: количество записей в блоке (отсортированных)  4 байта
            // 24: количество записей вне блока (неотсортированных)  4 байта

            adlFile.seek(16);
            // Header words at offset 16, each 4 bytes little-endian: record stride, count of
            // sorted records, then count of unsorted records stored after them.
            long recordSize = readLongFromBinaryFile(adlFile);

            long recordCount = readLongFromBinaryFile(adlFile);
            long recordOutFrame = readLongFromBinaryFile(adlFile);

            long fileOffsetPointer;
            // startOffset - смещение первой записи индекса = 32
            long startOffset = 32;

            // находим положение указателя на файл данных объекта
            fileOffsetPointer = binarySearchInFile(adlFile,
                                                   startOffset,
                                                   startOffset +  recordSize * recordCount,
                                                   gObject.getGraphId());
           // binarySearchInFile returns the start of the record whose id sits at +4, so +8 lands
           // on the record's .adb pointer. When it returns -1, this seek is superseded by the one
           // below.
           adlFile.seek(fileOffsetPointer+8);
           // если в блоке не найден - ищем в блоке за границами
           if (fileOffsetPointer == -1) {
               // startPointer = 36
               adlFile.seek(startOffset+4 + recordSize * recordCount);
               // Linear scan of the unsorted tail, reading each id at 36 +
               // recordSize*(recordCount+j). For recordSize 16 and recordCount 10 the ids are at
               // 196, 212 and so on. After a hit the position is 4 bytes past the id, on the
               // pointer field, the same as in the sorted case.
               int j = 0;
               while (j < recordOutFrame && readLongFromBinaryFile(adlFile) != gObject.getGraphId()) {
                  adlFile.seek(startOffset+4 + recordSize * (recordCount+j+1));
                  j++;
               }
               // Both files are closed before the throw; the catch below closes them again, which
               // has no effect on a closed RandomAccessFile, and 6038 leaves as the cause of 6040.
               if (j == recordOutFrame) {
                    adbFile.close();
                    adlFile.close();
                    throw new GraphicException(6038);
               }
           }

           // The .adb header at 16 holds the offset where the next record goes. The new version is
           // appended there and the old record is left where it was.
           adbFile.seek(16);
           long adbEOF = readLongFromBinaryFile(adbFile);

           long vszPoint = adbEOF;
           // The object is encoded first so its length is known for the size field and the new end
           // offset.
           byte[] vszData = CpsBinaryFileSource.unparse(gObject, arcSegSize);
           adbEOF =adbEOF+vszData.length;

       // 38 is the fixed part after the size field: id 4, zero word 4, flag 2, four bounding-box
       // words 16 and three zero words 12.
       adbEOF = adbEOF+4+4+2+4+4+4+4+4+4+4;

       adbFile.seek(16);
       // Header becomes old end + 4 (size field) + 38 + data length. For example, an old end of
       // 1000 with 100 data bytes gives 1142, the offset just past the vector data.
       writeLongToBinaryFile(adbFile, adbEOF + 4);

       // The record starts at the old end with its size (data length + 38), the object id, a zero
       // word and a 2-byte flag, which is 1 here and 0 in createGraphicObject.
       adbFile.seek(vszPoint);
       // внесение атрибутов записи

         // Физический размер данных записи
      writeLongToBinaryFile(adbFile, (long)( (vszData.length +
                                                  4 +
                                                  4 +
                                                  2 +
                                                  4 +
                                                  4 +
                                                  4 +
                                                  4 +
                                                  4 +
                                                  4 +
                                                  4 )));

      writeLongToBinaryFile(adbFile, gObject.getGraphId());
      writeLongToBinaryFile(adbFile, 0);
      writeIntToBinaryFile(adbFile, 1);

      // Bounding box stored as min X, min Y, max X, max Y in arcSegSize units, truncated toward
      // zero by the long cast; min X 12.345 with arcSegSize 0.01 gives 1234.
      double dmaxx = (gObject.getBound().getMin()[0]) / arcSegSize;
      writeLongToBinaryFile(adbFile, (long)dmaxx); // MINX каров. мбр

      double dmaxy = (gObject.getBound().getMin()[1]) / arcSegSize;
      writeLongToBinaryFile(adbFile, (long)dmaxy); // MINY каров. мбр

      double dminx = (gObject.getBound().getMax()[0]) / arcSegSize;
      writeLongToBinaryFile(adbFile, (long)dminx); // MAXX каров. мбр

      double dminy = (gObject.getBound().getMax()[1]) / arcSegSize;
      writeLongToBinaryFile(adbFile, (long)dminy); // MAXY каров. мбр

      // Three zero words complete the 38 fixed bytes; readObjectFromMetricFile skips them as its
      // final 12 bytes.
      writeLongToBinaryFile(adbFile, 0);
      writeLongToBinaryFile(adbFile, 0);
      writeLongToBinaryFile(adbFile, 0);

       // Запись подложки
      adbFile.write(vszData);

      // аттрибуты записи
      writeLongToBinaryFile(adbFile, 0);
      writeLongToBinaryFile(adbFile, 0);

      // Nothing has moved adlFile since the search, so it still sits on the found record's pointer
      // field. Writing the new offset there makes later lookups reach the new version.
      writeLongToBinaryFile(adlFile, vszPoint);

       adbFile.close();
       adlFile.close();

   } catch (Throwable ex) {
       // Closes whichever files were opened. A close failure is only printed, so the original
       // error still leaves as the cause of 6040.
       try {
           if (adbFile != null) {
               adbFile.close();
           }
       } catch (IOException ex1) {
           ex1.printStackTrace();
       }
       try {
           if (adlFile != null) {

               adlFile.close();
           }
       } catch (IOException ex1) {
           ex1.printStackTrace();
       }
     throw new GraphicException(6040, ex);
    }
    }

/**
 * Добавление объекта подложки по идентификатору в бинарный Гикад файл
 *
 * @model
     * @param gObject графика
     * @param level уровень
     * @throws GraphicException
     */
  public void createGraphicObject(GraphicObject gObject, int level, double arcSegSize, String text) throws GraphicException {

      // Four independent steps each open, write and close one file, and each maps its failures to
      // its own code: 6032 for .adb, 6033 for .ads, 6034 for .adl, 6035 for the layer file. A
      // failure in a later step leaves the earlier steps' writes in place.
      RandomAccessFile adbFile = null;
      RandomAccessFile adsFile = null;
      // Declared outside the try because the .adl step later stores it as the new index entry's
      // pointer.
      long vszPoint = 0;
      try {

          final File adbF = new File(binaryFilePath + ".adb");
          if (!adbF.exists()) {
              throw new GraphicException(6048);
          }
          adbFile = AccessController.doPrivileged(new PrivilegedExceptionAction<RandomAccessFile>() {
                public RandomAccessFile run() throws FileNotFoundException {
                    return new RandomAccessFile(adbF, "rw");
                }
          });
           // As in changeGraphicObject, the record is appended at the end offset read from the
           // header at 16.
           adbFile.seek(16);
           vszPoint = readLongFromBinaryFile(adbFile);

           long adbEOF = vszPoint;

           byte[] vszData = CpsBinaryFileSource.unparse(gObject, arcSegSize);
           adbEOF =adbEOF+vszData.length + 4 + 4 + 2 + 4 + 4 + 4 + 4 + 4 + 4 + 4;

           adbFile.seek(16);
           writeLongToBinaryFile(adbFile, adbEOF + 4);

           adbFile.seek(vszPoint);
           // Same record layout and size arithmetic as changeGraphicObject, including the header
           // value of end + 4 + 38 + data length.
           writeLongToBinaryFile(adbFile, vszData.length + 4 + 4 + 2 + 4 + 4 + 4 + 4 + 4 + 4 + 4); // Физический размер данных записи

           writeLongToBinaryFile(adbFile, gObject.getGraphId());

           writeLongToBinaryFile(adbFile, 0);

           // The 2-byte flag is 0 for a newly created record.
           writeIntToBinaryFile(adbFile, 0);
           double dmaxx = gObject.getBound().getMin()[0]/ arcSegSize;
           writeLongToBinaryFile(adbFile, (long) dmaxx);  // MINX каров. мбр
           double dmaxy = gObject.getBound().getMin()[1]/ arcSegSize;
              writeLongToBinaryFile(adbFile, (long) dmaxy);         // MINY каров. мбр
           double dminx = gObject.getBound().getMax()[0]/ arcSegSize;
              writeLongToBinaryFile(adbFile, (long) dminx);         //MAXX каров. мбр
           double dminy = gObject.getBound().getMax()[1]/ arcSegSize;
              writeLongToBinaryFile(adbFile, (long) dminy);         // MAXY каров. мбр

           writeLongToBinaryFile(adbFile, 0);
           writeLongToBinaryFile(adbFile, 0);
           writeLongToBinaryFile(adbFile, 0);
           // запись подложки
           adbFile.write(vszData);

           writeLongToBinaryFile(adbFile, 0);
           writeLongToBinaryFile(adbFile, 0);

           adbFile.close();

           // Nulling the handle after close makes the catch block skip a second close.
           adbFile = null;

      } catch (Throwable ex) {
          if (adbFile != null) {
             try { adbFile.close();} catch (IOException ex1) {ex1.printStackTrace();}
          }
          throw new GraphicException(6032, ex);
      }

      // Offset of this object's text record in .ads; the layer step stores it next to the id.
      long reference_index;
      try {
          final File adsF = new File(binaryFilePath + ".ads");
          if (!adsF.exists()) {
              throw new GraphicException(6050);
          }
          adsFile = AccessController.doPrivileged(new PrivilegedExceptionAction<RandomAccessFile>() {
                public RandomAccessFile run() throws FileNotFoundException {
                    return new RandomAccessFile(adsF, "rw");
                }
          });

          // The text record is appended at the physical end of .ads; unlike .adb, no header end
          // offset is used.
          reference_index = adsFile.length();
          adsFile.seek(reference_index);

          // Two placeholder words; the first is overwritten below with the record's total length.
          writeLongToBinaryFile(adsFile, 0);
          writeLongToBinaryFile(adsFile, 0);

          // Null text is stored as an empty string, giving a 9-byte record (8 header bytes + NUL).
          if (text == null) {
              text = "";
          }
          // writeBytes keeps only the low byte of each char, so characters above 0xFF lose their
          // high byte. The NUL byte terminates the string.
          adsFile.writeBytes(text);
          adsFile.writeByte(0);

          // The length covers both words, the text and the NUL, so "ab" gives 4 + 4 + 2 + 1 = 11.
          long reference_index2 = adsFile.length();
          adsFile.seek(reference_index);
          writeLongToBinaryFile(adsFile, reference_index2-reference_index);
          adsFile.close();
          adsFile = null;

      } catch (Throwable ex) {
          if (adsFile != null) {
             try { adsFile.close();} catch (IOException ex1) {ex1.printStackTrace();}
          }
          throw new GraphicException(6033, ex);
      }

      // добавляем его в невсортированную часть
      RandomAccessFile adlFile2 = null;
      try {
          final File adlF = new File(binaryFilePath + ".adl");
          if (!adlF.exists()) {
               throw new GraphicException(6049);
          }
          adlFile2 = AccessController.doPrivileged(new PrivilegedExceptionAction<RandomAccessFile>() {
                public RandomAccessFile run() throws FileNotFoundException {
                    return new RandomAccessFile(adlF, "rw");
                }
          });
          // ************************************************************
          // обновляем внеблоковую часть файла ADL
          // ************************************************************

          adlFile2.seek(16);
          // Same header words as in changeGraphicObject; cfc_count is the sorted-record count.
          long recordSize = readLongFromBinaryFile(adlFile2);
          long cfc_count = readLongFromBinaryFile(adlFile2);
          long recordOutFrame = readLongFromBinaryFile(adlFile2);

          // Offset 24 holds the unsorted count, which grows by one for the entry written below.
          adlFile2.seek(24);
          writeLongToBinaryFile(adlFile2, recordOutFrame+1);

          // перемещаемся за последнюю запись индекса
          adlFile2.seek(36+recordSize*(cfc_count+recordOutFrame));

          // Written from 36 + recordSize*(sorted + unsorted), which places the id at record start
          // + 4 and the .adb pointer at + 8. Those are the spots the lookups read, followed by two
          // zero words.
          writeLongToBinaryFile(adlFile2, gObject.getGraphId());
          writeLongToBinaryFile(adlFile2, vszPoint);
          writeLongToBinaryFile(adlFile2, 0);
          writeLongToBinaryFile(adlFile2, 0);

        // закрываем файл
        adlFile2.close();
        adlFile2 = null;
      } catch (Throwable ex) {
        if (adlFile2 != null) {
          try {
            adlFile2.close();
          }
          catch (IOException ex1) {
            ex1.printStackTrace();
          }
        }
        throw new GraphicException(6034, ex);
      }

      // добавляем в слои
      RandomAccessFile layerFile = null;
      try {
          // The level number is appended to the base path directly, so base "map" with level 3
          // gives "map3.adl".
          final File layerF = new File(binaryFilePath + level + ".adl");
          if (!layerF.exists()) {
              throw new GraphicException(6051);
          }
          layerFile = AccessController.doPrivileged(new PrivilegedExceptionAction<RandomAccessFile>() {
                public RandomAccessFile run() throws FileNotFoundException {
                    return new RandomAccessFile(layerF, "rw");
                }
          });

          // Only the word at 20, the entry count, is used; the other two reads just advance the
          // position.
          layerFile.seek(16);
          readLongFromBinaryFile(layerFile);
          long cfc_countC = readLongFromBinaryFile(layerFile);
          readLongFromBinaryFile(layerFile);

          layerFile.seek(20);
          // The count is rewritten in place at offset 20 before the entry is appended.
          writeLongToBinaryFile(layerFile, cfc_countC+1);

          // для пустого слоя запись начинается на 4 байта раньше конца файла
          int diferenc = 0;
          if (cfc_countC == 0) {
              diferenc = 4;
          }
          layerFile.seek(layerFile.length() - diferenc);
          // Each layer entry links the object id to its .ads text record through reference_index,
          // followed by a zero word.
          writeLongToBinaryFile(layerFile, gObject.getGraphId());
          writeLongToBinaryFile(layerFile, reference_index);
          writeLongToBinaryFile(layerFile, 0);

          layerFile.close();
          layerFile = null;

      } catch (Throwable ex) {
        if (layerFile != null) {
          try {
            layerFile.close();
          }
          catch (IOException ex1) {
            ex1.printStackTrace();
          }
        }
        throw new GraphicException(6035, ex);
      }

    }

    /**
     * удалить объет графики по идентификатору
     */

    public void deleteGraphicObject(int graphId) throws GraphicException {

        // Uses the same header reading and two-stage search as changeGraphicObject.
        RandomAccessFile adlFile = null;
        try {
            final File adlF = new File(binaryFilePath + ".adl");

            if (!adlF.exists()) {
                throw new GraphicException(6049);
            }
            adlFile = AccessController.doPrivileged(new PrivilegedExceptionAction<RandomAccessFile>() {
                public RandomAccessFile run() throws FileNotFoundException {
                    return new RandomAccessFile(adlF, "rw");
                }
            });
            // *****************************************************************
            //  Поиск объекта
            // *****************************************************************
            // в заголовке:
            // 16: сечение записи  4 байта
            // 20: количество записей в блоке (отсортированных)  4 байта
            // 24: количество записей вне блока (неотсортированных)  4 байта

            adlFile.seek(16);
            long recordSize = readLongFromBinaryFile(adlFile);

            long recordCount = readLongFromBinaryFile(adlFile);
            long recordOutFrame = readLongFromBinaryFile(adlFile);

            long fileOffsetPointer;
            // startOffset - смещение первой записи индекса = 32
            long startOffset = 32;
            // находим положение указателя на файл данных объекта
            fileOffsetPointer = binarySearchInFile(adlFile,
                    startOffset,
                    startOffset + recordSize * recordCount, graphId);
            // In the sorted case this seek puts the position on the record's id field at offset +
            // 4. The unsorted scan below leaves the position just past the matching id.
            adlFile.seek(fileOffsetPointer + 4);
            // если в блоке не найден - ищем в блоке за границами
            if (fileOffsetPointer == -1) {
                // startPointer = 36
                adlFile.seek(startOffset + 4 + recordSize * recordCount);
                int j = 0;
                while (j < recordOutFrame &&
                       readLongFromBinaryFile(adlFile) != graphId) {
                    adlFile.seek(startOffset + 4 + recordSize * (recordCount + j + 1));
                    j++;
                }
                if (j == recordOutFrame) {
                    throw new GraphicException(6038);
                }
            }
                  // замена данных указателя на BAD
            writeLongToBinaryFile(adlFile, 0);
            writeLongToBinaryFile(adlFile, 0);
            // Writes a zero word, a zero word and the negated id at that position; id 57 becomes
            // -57, bytes C7 FF FF FF. The .adb record is not touched.
            writeLongToBinaryFile(adlFile, -graphId);

            adlFile.close();
        } catch (Throwable ex) {
            try {
                if (adlFile != null) {
                    adlFile.close();
                }
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            throw new GraphicException(6039, ex);
        }
    }




    /**  Чтение графического обьекта, по данным из файла и ID обьекта
     * @param entry Поток данных объектов (adb)
     * @param adlFile Индексный файл, из которого выбран указатель
     * @param graphId Идентификатор обьекта
     * @param recordSize Сечение записи
     * @param inFrame
     * @param outFrame
     * @param arcSegSize
     * @return Графическое представление обьекта
     * @model
     */
     protected static GraphicObject readObjectFromMetricFile(InputStream entry,
            RandomAccessFile adlFile,
            int graphId,
            long recordSize,
            long inFrame,
            long outFrame,
            double arcSegSize)  {

        // Any failure is printed and null is returned, so callers have to handle a null result.
        long fileOffsetPointer = 0;
        try {
            // находим в файле adl положение указателя
            // на файл данных объекта (adb)
            ////////////////////////////////////////////////////////////////
            // startMetaRecord - смещение первой записи индекса = 32
            long startMetaRecord = 32;
            // recordSize and inFrame only set the search bounds; binarySearchInFile itself steps
            // in 16-byte records.
            fileOffsetPointer = binarySearchInFile(adlFile, startMetaRecord,
                    startMetaRecord + recordSize * inFrame, graphId);
            adlFile.seek(fileOffsetPointer + 8);
            // если в блоке не найден - ищем в блоке за границами
            if (fileOffsetPointer == -1) {
                // startMetaRecord2 = 36
                int i;
                // Probes the unsorted ids at 36 + recordSize*(inFrame + i), comparing them after
                // an int cast; after a match the position is on the pointer field.
                for (i = 0; i < outFrame; i++) {
                    adlFile.seek(startMetaRecord + 4 + recordSize * (inFrame + i));
                    if ( (int) readLongFromBinaryFile(adlFile) == graphId) {
                        break;
                    }
                }
                // The exception is caught below, so the caller sees only a null result.
                if (i == outFrame) {
                    throw new GraphicException(6038);
                }
            }
            // In both cases the position is now at record start + 8, the .adb offset of the object
            // record.
            fileOffsetPointer = readLongFromBinaryFile(adlFile); // указатель на файл данных объекта adb

            // читаем данные объекта из файла adb
            entry.reset();
            entry.skip(fileOffsetPointer + 4);
            // After skipping the 4-byte size, the id is read. Skipping 6 (zero word + flag), 16
            // (bounding box) and 12 (three zero words) covers the rest of the 38 fixed bytes and
            // lands on the contour count.
            long objectId = vszGetLong(entry);
            entry.skip(6);
            entry.skip(16);
            entry.skip(12);

            // flag true makes parse run correctGraphicObject on the result.
            return parse((int)objectId, entry, arcSegSize, true);

        } catch (Throwable ex) {
            ex.printStackTrace();

        }
        return null;
     }




    /**
   * Чтение Int'а из бинарного файла
   *
   * @param inputFile RandomAccessFile
   * @return long
   */
  protected static long readIntFromBinaryFile(RandomAccessFile inputFile) {
    // Two bytes little-endian, unsigned, so bytes 34 12 give 0x1234. Past end of file each read
    // yields -1, so the sum becomes -257 without an exception; an IOException gives -1.
    try {
      return inputFile.read() + (inputFile.read() << 8);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return -1;
  }

  /**
   * Чтение long'а из бинарного файла
   *
   * @param inputFile RandomAccessFile
   * @return long
   */
  protected static long readLongFromBinaryFile(RandomAccessFile inputFile) {
    // Four bytes little-endian combined in int arithmetic, so bytes 10 00 00 00 give 16. A top
    // byte of 0x80 or more gives a negative result, and FF FF FF FF gives -1, the same as the
    // error return.
    try {
      return inputFile.read() + (inputFile.read() << 8) + (inputFile.read() << 16) + (inputFile.read() << 24);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return -1;
  }

  /**
   * Запись Int`а в бинарный файл
   *
   * @param outputFile RandomAccessFile
   * @param value int
   */
  protected static void writeIntToBinaryFile(RandomAccessFile outputFile, int value) {
    // Low byte first, then high byte; bits above 16 are dropped, so 0x1234 is written as 34 12.
    try {
      outputFile.writeByte(value);
      outputFile.writeByte(value >> 8);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Запись long`а в бинарный файл
   *
   * @param outputFile RandomAccessFile
   * @param value long
   */
  protected static void writeLongToBinaryFile(RandomAccessFile outputFile, long value) {
    // Only the low 32 bits are written, little-endian. Write errors are printed and not passed to
    // the caller.
    try {
      outputFile.writeByte( (int) value);
      outputFile.writeByte( (int) (value >> 8));
      outputFile.writeByte( (int) (value >> 16));
      outputFile.writeByte( (int) (value >> 24));
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /** Хитрый бинарный поиск смещения где расположены данные(ключ + указатель) отсортированы по ключу
   * @param sourceFile
   * @param firstOffset смещение начальной записи
   * @param lastOffset смещение последней записи
   * @param key
   * @return Смещение
   * @model
   */
  protected static long binarySearchInFile(RandomAccessFile sourceFile,
                                         long firstOffset,
                                         long lastOffset,
                                         long key) {
    // Midpoint (first + last)/32*16 is half the sum rounded down to a multiple of 16, so this
    // assumes 16-byte records at offsets that are multiples of 16, whatever recordSize says. For
    // first 32 and last 96 it probes 64; if the key is smaller, last becomes 64 and it probes 48,
    // then 32, and returns -1 if 32 does not match.
    long result = 0;
    try {
      result = -1;
      long counter = 0;
      // A range of 4 bytes or less holds no record; with recordCount 0, first equals last and the
      // result is -1 at once.
      while ( (lastOffset - firstOffset) > 4) {
        counter = (firstOffset + lastOffset) / (16 + 16);
        counter = counter * 16;
        //сдвиг файла в позицию считываемого элемента со
// смещением в идентификатор объекта
        sourceFile.seek(counter + 4);
        long val = readLongFromBinaryFile(sourceFile);
        if (val == key) {
          result = counter;
          break;
        }
        else {
          // A probe that lands on a bound has already been compared above, so no unprobed record
          // remains and the search ends with -1.
          if (counter == firstOffset || counter == lastOffset) {
            result = -1;
            break;
          }
          else {
            // Signed comparison, so ids in the sorted block must be ascending as signed 32-bit
            // values.
            if (val > key) {
              lastOffset = counter;
            }
            else {
              firstOffset = counter;
            }
          }
        }
      }
      // The result is the record start: the id is at +4 and the .adb pointer at +8.
      return result;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return -1;
  }

  /**
   * Парсинг объекта в byte
   * @param g источник данных для парсинга
   * @return byte - результат парсинга
   * @throws GraphicException
   * @model
   */
  public static byte[] unparse(GraphicObject g, double arcSegSize) throws GraphicException {
      // The output is a 2-byte contour count, then for each contour a 4-byte body length followed
      // by the body. Each body is built in outControl first because its length has to come before
      // it.
      try {
          ByteArrayOutputStream outb= new ByteArrayOutputStream();
          DataOutputStream out =  new DataOutputStream(outb);
          int cntrldt = g.numContours();
          try {
              vszSetInt(out, cntrldt);
          } catch (Throwable ex) {
              throw new GraphicException(6012, ex);
          }
          DirectBAOS outControl = new DirectBAOS();
          for (int i = 0; i < cntrldt; i++) {
              // Reset per contour so the buffer holds only this contour. A fresh DataOutputStream
              // keeps size() counting only this contour's bytes.
              outControl.reset();
              DataOutputStream outp = new DataOutputStream(outControl);
              GraphicPrimitive gp = g.getContour(i);
              try {
                  // Полигон
                  if (gp instanceof GPPolygon) {
                      // Polygon, point-set and line bodies share one layout: 2-byte type, 2-byte
                      // point count, then X and Y for each point as 4-byte ints.
                      vszSetInt(outp, CONT_POLYGON);
                      // число точек
                      int nverts = gp.numPoints();
                      vszSetInt(outp, nverts);
                      // массив координат
                      unparseCoord(gp, outp, 0, nverts, arcSegSize);
                  }
                  // Набор точек
                  if (gp instanceof GPPoints) {
                      vszSetInt(outp, CONT_POINT);
                      int nverts =gp.numPoints();
                      vszSetInt(outp, nverts);
                      unparseCoord(gp, outp, 0, nverts, arcSegSize);
                   }
                  // Линия
                  if (gp instanceof GPLineString) {
                      vszSetInt(outp, CONT_POLYLINE);
                      // число точек
                      int nverts = gp.numPoints();
                      vszSetInt(outp, nverts);
                      // массив координат
                      unparseCoord(gp, outp, 0, nverts, arcSegSize);
                  }
                  // Текст
                  if (gp instanceof GPText) {
                      // Always 0; it is written as the 4-byte word that follows the colour.
                      int txtfont = (0) << 24;

                      // The two single bytes match vszSetInt(CONT_FMTTEXT): type 5 in the low
                      // byte, property byte 0 in the high byte.
                      outp.writeByte(CONT_FMTTEXT);
                      outp.writeByte(0);

                      // The point count is written, but only the first point follows here and the
                      // second comes after the font word; parse reads one point at each place.
                      vszSetInt(outp, gp.numPoints());

                      unparseCoord(gp, outp, 0, 1, arcSegSize);

                      GPText gpText = (GPText)gp;
                      TextSettings setting = (TextSettings)gp.getSettings(true);

                      // Цвет
                      Color col = new Color(setting.getTextColor(true).intValue());
                      // Red, green and blue, then a zero pad byte; alpha is not stored.
                      outp.write(col.getRed());
                      outp.write(col.getGreen());
                      outp.write(col.getBlue());
                      outp.write(0);

                      String text = null;
                      Font font = setting.getTextFont(true);
                      // Font name and text are joined with ';' and FT_HAVEFONTFACE is set. parse
                      // splits at the first ';', so the text itself may contain ';'.
                      text = font.getName() + ';' + gpText.getText();
                      int fontAtr = setHaveFontFace(0,true);
                      // The font size goes into bits 0-7; sizes above 255 spill into the max-size
                      // field.
                      fontAtr = setMinFontSize(fontAtr, font.getSize());
                      fontAtr = setBold(fontAtr,font.isBold());
                      fontAtr = setItalic(fontAtr, font.isItalic());
                      fontAtr = setLinear(fontAtr, setting.getLinear(true));
                      fontAtr = setValign(fontAtr, setting.getTextAligment(true));
                      fontAtr = setHalign(fontAtr, setting.getTextHAligment(true) );
                      fontAtr = setUnderline(fontAtr, setting.getDrawUnderline(true) );
                      fontAtr = setCanScale(fontAtr, setting.getResizableFont(true));

                      vszSetLong(outp, txtfont);
                      unparseCoord(gp, outp, 1, 2, arcSegSize);

                      vszSetLong(outp, fontAtr);
                      vszSetLong(outp, 0);
                      // getBytes uses the platform default charset, the same one mxCoorText
                      // decodes with.
                      outp.write(text.getBytes());
                      outp.write(0);
                 }
                 // Изображения
                 if (gp instanceof GPImage) {
                     // Image body: type, count, points, two 2-byte 1000 values, then the URL
                     // NUL-terminated. parse reads exactly four points after the count, so a round
                     // trip needs four points.
                     vszSetInt(outp, CONT_BITMAP);
                     // число точек
                     int nverts = gp.numPoints();
                     vszSetInt(outp, nverts);
                     // массив координат
                     unparseCoord(gp, outp, 0, nverts, arcSegSize);
                     vszSetInt(outp, 1000);
                     vszSetInt(outp, 1000);

                     String url = ((GPImage)gp).getURL();
                     // A null URL is stored as an empty string, that is, a single NUL byte.
                     if(url == null) url = "";

                     byte[] data = url.getBytes();
                     outp.write(data, 0, data.length);
                     outp.write('\0');
                 }
             }
             catch (Throwable ex) {
                 // Failures while encoding a contour carry the primitive's class name.
                 throw new GraphicException(6010,
                                       gp.getClass().getName(),
                                       ex);
             }
             try {
                 // A primitive of none of the handled classes leaves the body empty, so a zero
                 // length is written for it.
                 int dlen = outp.size();
                 vszSetLong(out, dlen);
                 // Only the first dlen bytes of the internal buffer belong to this contour.
                 out.write(outControl.getInternalBuf(), 0, dlen);
             }
             catch (Throwable ex) {
                 throw new GraphicException(6011, gp.getClass().getName(), ex);
             }
         }
// записываем сформированный буфер контуров в буфер подложки
        return outb.toByteArray();
     } catch (Throwable ex) {
         // Every failure, including the specific codes above, reaches the caller as the cause of
         // 6022.
         throw new GraphicException(6022, ex);
     }

    }
    /**
    * Парсинг из binary двумерных геометрических объектов
    *
    * @param id идентификатор объекта
    * @param in InputStream
    * @param arcSegSize масштаб координат
    * @param flag boolean
    * @throws GraphicException
    * @return GraphicObject
    * @model
    */

   public static GraphicObject parse(int id,
                                InputStream in,
                                double arcSegSize,
                            boolean flag) throws GraphicException {
     // Reads the 2-byte contour count, then for each contour a 4-byte body length and a 2-byte
     // type word. Every failure leaves as the cause of 6023.
     try {
         GraphicObject ret = new GraphicObject();
         ret.setGraphId(id);
         short cntt = vszGetInt(in);
         GraphicPrimitive gp = null;
         for (int i = 0; i < cntt; i++) {
             gp = null;
             int objsize = vszGetLong(in);
             short contType = vszGetInt(in);
             // The low byte is the contour type and the high byte the PTS flags; 0x0301 is a
             // polyline with both Z and link values.
             short contcnt = (short)(contType % 256);
             short contProp = (short)(contType >> 8);
             short nverts;
             // Plain text stores no point count and always has one point.
             if (contcnt == CONT_TEXT) {
                 nverts = 1;
             }
             else {
                 nverts = vszGetInt(in);
             }
             boolean haveZ, haveLink;
             switch (contcnt) {
                 case CONT_POLYGON:
                     haveZ = (contProp & PTS_H) != 0; //1 - PTSH
                     haveLink = (contProp & PTS_LINK) != 0; //2 - PTSLINK
                     gp = new GPPolygon();
                     parseCoord(gp, in, nverts, haveZ, haveLink, arcSegSize);
                     // если последняя точка равна первой, удаляем её
                     if (gp.numPoints() > 1 &&
                         gp.getPoint(0).equals(gp.getPoint(nverts-1))) {
                       gp.delPoint(nverts-1);
                     }
                     break;
                 case CONT_POLYLINE:
                     haveZ = (contProp & PTS_H) != 0;
                     haveLink = (contProp & PTS_LINK) != 0;
                     gp = new GPLineString();
                     parseCoord(gp, in, nverts, haveZ, haveLink, arcSegSize);
                     break;
                 case CONT_POINT:
                     haveZ = (contProp & PTS_H) != 0;
                     haveLink = (contProp & PTS_LINK) != 0;
                     gp = new GPPoints();
                     parseCoord(gp, in, nverts, haveZ, haveLink, arcSegSize);
                     break;
                 case CONT_TEXT:
                     haveZ = (contProp & PTS_H) != 0;
                     haveLink = (contProp & PTS_LINK) != 0;
                     gp = new GPText();
                     // One point is read and a copy is added as a second point, so plain text has
                     // two points like formatted text. Two words are then skipped before the
                     // NUL-terminated string.
                     parseCoord(gp, in, 1, false, false, arcSegSize);
                     gp.addPoint(gp.getPoint(0).clone());
                     vszGetLong(in);
                     vszGetLong(in);
                     String text = mxCoorText(in);
                     ( (GPText) gp).setText(text);
                     break;
                 case CONT_BITMAP:
                     gp = new GPImage();

                     // A bitmap always reads four points of two coordinates each, scaled by
                     // arcSegSize; the PTS flags and the stored count are not used.
                     Coordinate lot = CoordinateFactory.newAdvancedCoordinate(2);
                     double lotX = vszGetLong(in) * arcSegSize;
                     double lotY = vszGetLong(in) * arcSegSize;
                     lot.setX(lotX);
                     lot.setY(lotY);
                     gp.addPoint(lot);

                     lotX = vszGetLong(in) * arcSegSize;
                     lotY = vszGetLong(in) * arcSegSize;
                     lot = CoordinateFactory.newAdvancedCoordinate(2);
                     lot.setX(lotX);
                     lot.setY(lotY);
                     gp.addPoint(lot);

                     lotX = vszGetLong(in) * arcSegSize;
                     lotY = vszGetLong(in) * arcSegSize;
                     lot = CoordinateFactory.newAdvancedCoordinate(2);
                     lot.setX(lotX);
                     lot.setY(lotY);
                     gp.addPoint(lot);

                     lotX = vszGetLong(in) * arcSegSize;
                     lotY = vszGetLong(in) * arcSegSize;
                     lot = CoordinateFactory.newAdvancedCoordinate(2);
                     lot.setX(lotX);
                     lot.setY(lotY);
                     gp.addPoint(lot);

                     // The two 2-byte values are read to advance the stream; the URL string
                     // follows them.
                     int bmpCln = vszGetInt(in);
                     int bmpRow = vszGetInt(in);
                     text = mxCoorText(in);
                     ( (GPImage) gp).setURL(text);
                     break;
                case CONT_FMTTEXT:
                    gp = new GPText();
                    // Mirrors unparse: first point, 4 colour bytes (the fourth is ignored), font
                    // word, second point, attribute word, reserved word, then the string.
                    parseCoord(gp, in, 1, false, false, arcSegSize);

                    int r = in.read();
                    int g = in.read();
                    int b = in.read();
                    in.read();
                    Color col = new Color(r,g,b);
                    int colrgb = col.getRGB();

                    int txtfont = vszGetLong(in);

                    parseCoord( gp, in, 1, false, false, arcSegSize);
                    int fontAtr = vszGetLong(in);
                    vszGetLong(in);

                    text = mxCoorText(in);
                    int sp = text.indexOf(';');
                    String setFont = null;
                    String setText = null;
                    // The string is split only when it contains ';' and the attribute has the
                    // font-face bit; otherwise the whole string is text and the font is "Serif".
                    if(sp != -1 && isHaveFontFace(fontAtr)) {
                        setText = text.substring(sp + 1, text.length());
                        setFont = text.substring(0, sp);
                    }else {
                        setText = text;
                        setFont = "Serif";
                    }
                    ( (GPText) gp).setText(setText);
                    int fontrgb = 0;
                    int minSize = 10;
                    int sizepnts = 0;

                    // Font size comes from bits 0-7; of the weight field only the bold bits are
                    // used.
                    int minsz = getMinFontSize(fontAtr);

                    boolean bold =  isBold(fontAtr);
                    boolean italic  = isItalic(fontAtr);

                    // Bold replaces PLAIN and italic is ORed in, so both together give
                    // BOLD|ITALIC.
                    int style = Font.PLAIN;
                    if(bold)       style = Font.BOLD;
                    if(italic)     style |= Font.ITALIC;
                    ((GPText)gp).getTextSettings().setTextFont(FontManager.getFont(setFont, style, minsz));
                    ((GPText)gp).getTextSettings().setTextPrefix("");
                    ((GPText)gp).getTextSettings().setTextColor(colrgb);
                    ((GPText)gp).getTextSettings().setLinear(isLinear(fontAtr));
                    ((GPText)gp).getTextSettings().setTextAligment(getValign(fontAtr));
                    ((GPText)gp).getTextSettings().setTextHAligment(getHalign(fontAtr));
                    ((GPText)gp).getTextSettings().setDrawUnderline(isUnderline(fontAtr));
                    ((GPText)gp).getTextSettings().setResizableFont(isCanScale(fontAtr));
                    // The text angle comes from the two stored points; Math.toDegrees treats
                    // Math2.getAngle's result as radians.
                    double angle = Math2.getAngle(gp.getPoint(0), gp.getPoint(1));
                    ((GPText)gp).getTextSettings().setAngle(Math.toDegrees(angle));
                    break;
                default:
                    // неизвестный тип контура - пропускаем его данные
                    try {
                        // objsize counts the body after the length word. The type and count words
                        // (4 bytes) are already consumed, so skipping objsize - 4 lands on the
                        // next contour's length.
                        in.skip(objsize - 4);
                    } catch (Throwable ex) {
                        throw new GraphicException(6016, ex);
                    }
                    break;
            }
            // gp stays null only for skipped unknown contours.
            if (gp != null) {
                ret.addContour(gp);
            }
        }
        // With flag set, the object is replaced by the corrected result, which may be null and
        // then raises CANT_READ. Without it, holes are marked on the same object.
        if (flag) {
            ret = GraphicMath.getInstance().correctGraphicObject(ret);
        } else {
            GraphicMath.getInstance().setHoles(ret);
        }
        // Raised inside the try, so CANT_READ reaches the caller as the cause of 6023.
        if (ret == null) {
            throw new GraphicException(GraphicErrors.CANT_READ);

        }
        return ret;
    } catch (Throwable ex) {
        throw new GraphicException(6023, ex);
    }
}


  /**
   * Считывание одного значения
   *
   * @param in InputStream
   * @throws GraphicException
   * @return short
   * @model
   */
  protected static short vszGetInt(InputStream in) throws GraphicException {
        try {
            // Two bytes little-endian, cast to short: FF FF gives -1, and values of 0x8000 and
            // above come out negative. Past end of stream the -1 reads sum to -257 without an
            // exception.
            return (short) (in.read() + (in.read() << 8));
        } catch (Throwable ex) {
            throw new GraphicException(6013, ex);
        }
    }

    /**
   * Считывание одного значения
   *
   * @param in InputStream
   * @throws GraphicException
   * @return int
   * @model
   */
  protected static int vszGetLong(InputStream in) throws GraphicException {
    try {
      // Four bytes little-endian in an int. Past end of stream the -1 reads sum to -16843009
      // rather than raising an error.
      return (in.read() + (in.read() << 8) + (in.read() << 16) + (in.read() << 24));
    }
    catch (Throwable ex) {
      throw new GraphicException(6014, ex);
    }
  }

  /**
   * Установка одного значения
   *
   * @param in DataOutputStream
   * @param saveval int
   * @throws GraphicException
   * @model
   */
  protected static void vszSetInt(DataOutputStream in, int saveval) throws GraphicException {
    try {
      // reverseBytes followed by big-endian writeShort writes little-endian, so 0x0102 becomes 02
      // 01. Values outside the short range keep only their low 16 bits.
      in.writeShort(Short.reverseBytes( (short) saveval));
    }
    catch (Throwable ex) {
      throw new GraphicException(6013, ex);
    }
  }

  /**
   * Установка одного значения
   *
   * @param in DataOutputStream
   * @param saveval int
   * @throws GraphicException
   * @model
   */
  protected static void vszSetLong(DataOutputStream in, int saveval) throws GraphicException {
    try {
      // Same byte swap for 4 bytes: 0x01020304 is written as 04 03 02 01.
      in.writeInt(Integer.reverseBytes(saveval));
    }
    catch (Throwable ex) {
      throw new GraphicException(6014, ex);
    }
  }

    /**
   * с InputStream считываем текст
   *
   * @param in InputStream
   * @throws GraphicException
   * @return полученная строка
   * @model
   */
  protected static String mxCoorText(InputStream in) throws GraphicException {
    try {
      ByteArrayOutputStream lot = new ByteArrayOutputStream();
      int b;
      // Reading stops at a NUL, which is consumed, or at end of stream; in both cases the bytes
      // collected so far are returned.
      while ( (b = in.read()) != -1 && b != 0) {
        lot.write(b);
      }
      // Decoded with the platform default charset.
      return new String(lot.toByteArray());
    }
    catch (Throwable ex) {
      throw new GraphicException(6015, ex);
    }
  }

   /**
    * Парсинг точек
    *
    * @param g GraphicPrimitive
    * @param in InputStream
    * @param nverts int
    * @param haveZ boolean
    * @param haveLink boolean
    * @throws GraphicException
    * @model
    */
   protected static void parseCoord(GraphicPrimitive g, InputStream in, int nverts, boolean haveZ,
                             boolean haveLink, double arcSegSize) throws GraphicException {
    try {
      for (int i = 0; i < nverts; i++) {
          Coordinate coor;
          // The coordinate dimension follows the flags: 4 with a link value, 3 with only Z,
          // otherwise 2.
          if (haveLink) {
            coor = CoordinateFactory.newSimpleCoordinate(4);
          }
          else  if (haveZ) {
            coor = CoordinateFactory.newSimpleCoordinate(3);
          }
          else {
            coor = CoordinateFactory.newSimpleCoordinate(2);
          }
          // Each stored int is multiplied by arcSegSize, so 1234 with 0.01 gives 12.34.
          double lotX = vszGetLong(in) * arcSegSize;
          double lotY = vszGetLong(in) * arcSegSize;
          coor.setX(lotX);
          coor.setY(lotY);
          if (haveZ) {
            double lotZ = vszGetLong(in) * arcSegSize;
            coor.set(2, lotZ);
          }
          if (haveLink) {
            // The link value is scaled by arcSegSize like a coordinate.
            double cdata = vszGetLong(in) * arcSegSize;
            coor.set(3, cdata);
          }
          g.addPoint(coor);
      }
    }
    catch (Throwable ex) {
      throw new GraphicException(6024, ex);
    }
  }

    /**
     * Парсинг лотов
     *
     * @param node GraphicPrimitive
     * @param out DataOutputStream
     * @param firstVertex int
     * @param lastVertex int
     * @throws GraphicException
     * @model
     */
    public static void unparseCoord(GraphicPrimitive node, DataOutputStream out, int firstVertex, int lastVertex, double arcSegSize) throws
            GraphicException {
        try {
            // Writes points firstVertex to lastVertex - 1, and only their X and Y; Z and link
            // values are not written.
            for (int i = firstVertex; i < lastVertex; i++) {
                Coordinate lot;
                if (i == lastVertex) {
                    if (node instanceof GPPolygon) {
                        lot = node.getPoint(0);
                    } else {
                        break;
                    }
                } else {
                    lot = node.getPoint(i);
                }
                for (int d = 0; d < 2; d++) {
                    double lotCoord = 0;
                    if (d < 2) {
                        // Rounds to the nearest integer unit, with ties to even (2.5 gives 2), so
                        // 12.34 with 0.01 gives 1234. The int cast clamps results beyond the int
                        // range to Integer.MIN_VALUE or MAX_VALUE.
                        lotCoord = Math.rint(lot.get(d) / arcSegSize);
                    }
                    try {
                        vszSetLong(out, (int) lotCoord);
                    } catch (Throwable ex) {
                        throw new GraphicException(6017, ex);
                    }
                }
            }
        } catch (Throwable ex) {
            throw new GraphicException(6025, ex);
        }
    }
}

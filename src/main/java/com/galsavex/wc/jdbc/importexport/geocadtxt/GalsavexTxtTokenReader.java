/*
 * Reads Galsavex TXT one line at a time and turns each line into a token and value for a state
 * machine. Each nextData call reads a line, counts it and keeps its raw text for error messages.
 * The trimmed text is then classified by prefix as a block, comment, field value, primitive type
 * or coordinate. Image and text type lines pass their URL, font name and text to rollback as extra
 * tokens. Coordinate lines are parsed with a regex built from the numbering and Z flags.
 */
package com.galsavex.wc.jdbc.importexport.geocadtxt;

import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.SimpleCoordinate;
import com.galsavex.wc.jdbc.importexport.ImportExportErrors;
import com.galsavex.wc.jdbc.importexport.RollbackTokenReader;
import com.galsavex.wc.util.DataReader;
import com.galsavex.wc.util.statemachine.StateMachineException;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The value is a String for BLOCK, COMMENT and FIELD_VALUE, a PrimitiveType for PRIMITIVE and a
 * SimpleCoordinate for COORDINATE.
 */
class GalsavexTxtTokenReader extends RollbackTokenReader<Token> implements GalsavexTxtConsts {

    private final DataReader reader;
    private final boolean hasNumbers;
    private final boolean hasZ;
    private final Pattern coordinatePattern;

    /**
     * Raw text of the most recently read line, before trimming. Error messages use it.
     */
    private String lastLine = "";
    /**
     * Count of lines read so far; it becomes 1 after the first line.
     */
    private int line = 0;

    /**
     * Stored inverted: a constructor argument of true means comment lines are delivered.
     */
    private boolean ignoreComments;

    public GalsavexTxtTokenReader(DataReader r, boolean numPoints, boolean zCoord, boolean comments) {
        super(Token.EOF);
        this.reader = r;
        this.hasNumbers = numPoints;
        this.hasZ = zCoord;
        this.ignoreComments = !comments;

        // With numbering and no Z the pattern is "(\d+)\D+?(-?\d*\.?\d*)\D+?(-?\d*\.?\d*)\D*". The
        // line "2\t10.5\t20" then gives groups "2", "10.5" and "20".
        StringBuilder sb = new StringBuilder(20);
        if (numPoints) {
            sb.append("(\\d+)\\D+?");
        }
        sb.append("(-?\\d*\\.?\\d*)\\D+?(-?\\d*\\.?\\d*)\\D");

        // The "+?" completes the "\D" appended just before it, so the z group must follow y after
        // at least one non-digit.
        if (zCoord) {
            sb.append("+?(-?\\d+\\.?\\d*)\\D");
        }

        // The closing '*' turns the last "\D" into "\D*", so trailing non-digits are optional.
        sb.append('*');
        this.coordinatePattern = Pattern.compile(sb.toString());

    }

    @Override
    public String getWordByToken(Token t) {
        // Maps a token back to its format prefix; any other token is shown by its enum name.
        String token;
        switch (t) {
            case BLOCK:
                token = BLOCK_PREFIX;
                break;
            case COMMENT: 
                token = LINE_COMMENT;
                break;
            case FIELD_VALUE:
                token = FIELD_PREFIX;
                break;
            default:
                token = t.name();
        }
        return token;
    }

    /**
     * String.valueOf turns a null value into "null".
     */
    public String getStringValue() {
        return String.valueOf(value);
    }

    @Override
    public int line() {
        return this.line;
    }

    @Override
    public int column() {
        // Each token is a whole line, so no column is tracked.
        return 0;
    }

    public String getLastLine() {
        return lastLine;
    }

    public boolean isComments() {
        return !ignoreComments;
    }

    public void setComments(boolean comments) {
        this.ignoreComments = !comments;
    }

    @Override
    public void nextData() throws StateMachineException {
        String ln;
        try {
            ln = reader.readLine();
        } 
        catch (IOException e) {
            throw new StateMachineException(ImportExportErrors.IMPORT_ERROR, e);
        }
        // At end of input, EOF is set and the line counter stays unchanged.
        if (ln == null) {
            setEof();
            return;
        }
        lastLine = ln;
        ++line;

        // Trimming lets prefixes match even after leading whitespace.
        String str = ln.trim();
        if (str.startsWith(BLOCK_PREFIX)) {
            token = Token.BLOCK;
            // The block name runs from after "#" to the first comma or the end, so "#BLOCK3,x"
            // gives "BLOCK3".
            int ci = str.indexOf(',', BLOCK_PREFIX.length());
            if (ci == -1) {
                ci = str.length();
            }
            value = str.substring(BLOCK_PREFIX.length(), ci);
        }
        else if (str.startsWith(LINE_COMMENT)) {
            token = Token.COMMENT;
            // The value drops the one-character "!" prefix.
            value = str.substring(BLOCK_PREFIX.length());

            if (ignoreComments) {
                // When comments are ignored, next() is called from here so the comment line is
                // passed over.
                next();
            }
        }
        else if (str.startsWith(FIELD_PREFIX)) {
            token = Token.FIELD_VALUE;
            value = str.substring(BLOCK_PREFIX.length());
        }
        else if (str.startsWith(FIELD_PREFIX)) {
            token = Token.FIELD_VALUE;
            value = str.substring(BLOCK_PREFIX.length());
        }
        else if (str.startsWith(TYPE_POLYGON) || str.startsWith(TYPE_POLYGON_HOLE)) {
            token = Token.PRIMITIVE;
            value = PrimitiveType.POLYGON;
        }
        else if (str.startsWith(TYPE_LINE) || str.startsWith(TYPE_LINE1)) {
            token = Token.PRIMITIVE;
            value = PrimitiveType.LINE;
        }
        else if (str.startsWith(TYPE_POINTS) || str.startsWith(TYPE_POINTS1)) {
            token = Token.PRIMITIVE;
            value = PrimitiveType.POINTS;
        }
        else if (str.startsWith(TYPE_IMAGE) || str.startsWith(TYPE_IMAGE1)) {
            token = Token.PRIMITIVE;
            value = PrimitiveType.IMAGE;

            // The two-character type is removed and the next character, the comma, is dropped. For
            // example "+4,a.png" gives the URL "a.png", cut off at any further comma.
            str = str.substring(TYPE_IMAGE.length()).trim();
            if (str.length() == 0) {
                // With no URL, only the PRIMITIVE token is produced.
                return;
            }
            str = str.substring(1).trim();
            if (str.length() == 0) {
                return;
            }
            int ci = str.indexOf(',');
            if (ci == -1) {
                ci = str.length();
            }
            String url = str.substring(0, ci);
            rollback(Token.URL, url);			
        }
        else if (str.startsWith(TYPE_TEXT) || str.startsWith(TYPE_TEXT1)) {
            token = Token.PRIMITIVE;
            value = PrimitiveType.TEXT;

            str = str.substring(TYPE_TEXT.length()).trim();
            if (str.length() == 0) {
                return;
            }
            str = str.substring(1).trim();
            if (str.length() == 0) {
                return;
            }
            int ci = str.indexOf(',');
            if (ci == -1) {
                ci = str.length();
            }
            // The font name stops at the first comma and the text takes the rest, so the text may
            // hold commas. For example "+5,Arial,a, b" gives font "Arial" and text "a, b".
            String fontName = str.substring(0, ci);
            rollback(Token.FONT_NAME, fontName);
            if (ci == str.length()) { // нет текста
                return;
            }

            str = str.substring(ci + 1).trim();
            if (str.length() == 0) {
                return;
            }
            str = str.substring(0).trim();
            rollback(Token.TEXT, str);

        }
        else if ((str.length() >= 1 && Character.isDigit(str.charAt(0))) || 
                 (str.length() >= 2 && str.charAt(0) == '-' && Character.isDigit(str.charAt(1)))) {

            // Commas become dots so decimal commas parse: "10,5\t20" becomes "10.5\t20".
            str = str.replace(',', '.');
            Matcher m = coordinatePattern.matcher(str);
            // The whole line must fit the pattern; a partial match is not enough.
            if (!m.matches()) {
                throw new StateMachineException(ImportExportErrors.EXPECTED_POINT, getLastLine());
            }

            // When points are numbered, group 1 holds the number, which is skipped, so x is read
            // from group 2.
            int gid = 1;
            if (hasNumbers) {
                ++gid;
            }
            SimpleCoordinate c;
            try {
                // The x and y groups can match empty text, which Double.valueOf rejects; that is
                // reported as EXPECTED_POINT with the pattern and the line.
                double x = Double.valueOf(m.group(gid));
                ++gid;
                double y = Double.valueOf(m.group(gid));
                ++gid;
                
                if (hasZ) {
                    double z = Double.valueOf(m.group(gid));
                    // The coordinate has three ordinates with Z and two without.
                    c = CoordinateFactory.newSimpleCoordinate(new double[]{x,y,z});
                } 
                else {
                    c = CoordinateFactory.newSimpleCoordinate(new double[]{x,y});
                }
            } 
            catch (NumberFormatException e) {
                throw new StateMachineException(coordinatePattern.pattern(), ImportExportErrors.EXPECTED_POINT, getLastLine(), e);
            }

            token = Token.COORDINATE;
            value = c;            
        }
        else {
            // Any other line, including a blank one, is reported as unexpected data.
            throw new StateMachineException(ImportExportErrors.UNEXPECTED_DATA, getLastLine());
        }
    }

}

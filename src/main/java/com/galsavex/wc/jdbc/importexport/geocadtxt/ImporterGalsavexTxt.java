/*
 * Imports a text export made of a header of comment lines followed by blocks of attribute values
 * and graphic primitives, handing back one record per block. The constructor builds a token reader
 * and a state machine over it; init() then reads the header comments into block ids, names and
 * field lists. The caller picks a block and a column count with selectBlockId and setFieldNumber
 * before calling next(). Each next() runs the state machine from START until a stop action. Enter,
 * state and transition actions fill the shared values list, the coordinate buffer and the
 * ObjectCollector, which getValues and getObject then read.
 */
package com.galsavex.wc.jdbc.importexport.geocadtxt;

import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.jdbc.importexport.ImportCursorException;
import com.galsavex.wc.jdbc.importexport.ImportException;
import com.galsavex.wc.jdbc.importexport.ImportExportErrors;
import com.galsavex.wc.jdbc.importexport.Importer;
import com.galsavex.wc.util.DataReader;
import com.galsavex.wc.util.statemachine.Action;
import com.galsavex.wc.util.statemachine.Condition;
import com.galsavex.wc.util.statemachine.FinalStateMachine;
import com.galsavex.wc.util.statemachine.ScanerFSM;
import com.galsavex.wc.util.statemachine.StateMachineException;
import com.galsavex.wc.util.statemachine.action.ActionAddList;
import com.galsavex.wc.util.statemachine.action.StopStateAction;
import com.galsavex.wc.util.statemachine.conditional.AndCondition;
import com.galsavex.wc.util.statemachine.conditional.ExcludeCondition;
import com.galsavex.wc.util.statemachine.conditional.NotCondition;
import com.galsavex.wc.util.statemachine.conditional.TokenCondition;

import java.awt.Font;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;


public class ImporterGalsavexTxt implements Importer, GalsavexTxtConsts {

    /**
     * Prefix for generated column names: setFieldNumber appends the 1-based column index, so a
     * missing third column is named this prefix followed by "3".
     */
    private static final String FIELD = "Столбец";
    /**
     * Text after "#" is a block id, optionally followed by "=" and a name, and neither part may
     * contain "=": "12=Roads" gives id "12" and name "Roads", "12" gives id "12" and a null name,
     * and "a=b=c" does not match.
     */
    private static final Pattern BLOCK_PATTERN = Pattern.compile("([^=]+)(=([^=]+))?");

    private List<String> blockIds = null;

    private List<String> blockNames = null;

    /**
     * Block id to its field names, in header order; a repeated id keeps only the later field list,
     * while blockIds and blockNames list it twice.
     */
    private Map<String, ArrayList<String>> idToFields = null;

    /**
     * Column names for the selected block, held as a copy so that trimming and padding never alter
     * the header map.
     */
    private ArrayList<String> fields;
    private List<Integer> types;
    private GalsavexTxtTokenReader reader;
    private Integer fieldsNumber = null;
    private ScanerFSM<State, Token> scanerStateMachine;
    /**
     * Latches once the machine stops in EOF, after which next() returns false without reading.
     */
    private boolean eof = false;
    /**
     * Filled by the enter action of FIELD and emptied only by getValues.
     */
    private ArrayList<Object> values = new ArrayList<Object>();
    private ObjectCollector<Token> objectCollector;
    /**
     * Used directly as a machine condition, so selectBlockId changes which BLOCK tokens start a
     * record.
     */
    private BlockFilter blockFilter = new BlockFilter();

    public ImporterGalsavexTxt(Reader isr, boolean galsavexId, boolean scale) {
        // The same reader serves header parsing and the state machine, so init() consumes the
        // header comments before next() sees any token.
        reader = new GalsavexTxtTokenReader(new DataReader(isr), galsavexId, scale, true);
        initStateMachine();
    }

    public List<String> getFields() throws ImportException {
        return fields;
    }

    public List<Integer> getTypes() throws ImportException {
        return types;
    }

    /**
     * A null id lets every block through and takes its columns from the first header block; an id
     * missing from the header leaves fields null, so setFieldNumber generates every name.
     */
    public void selectBlockId(String blId) {
        blockFilter.setBlockId(blId);
        if (blId != null) {
            fields = idToFields.get(blId);
            if (fields != null) {
                // Copied because setFieldNumber edits this list in place.
                fields = (ArrayList<String>) fields.clone();
            }
        } else {
            Iterator<Map.Entry<String, ArrayList<String>>> iter = idToFields.entrySet().iterator();
            if (iter.hasNext()) {
                Map.Entry<String, ArrayList<String>> entry = iter.next();
                fields = (ArrayList<String>) entry.getValue().clone();
            }
        }
    }

    /**
     * Trims or pads the column names to exactly fieldsNumber: header names [a, b, c, d] with 2
     * give [a, b], and [a] with 3 gives [a, FIELD+"2", FIELD+"3"].
     */
    public void setFieldNumber(int fieldsNumber) {
        this.fieldsNumber = fieldsNumber;

        if (fields == null) {
            fields = new ArrayList<String>(fieldsNumber);
        } else if (fields.size() > fieldsNumber) {
            // Removing from the end keeps the remaining indices valid.
            for (int i = fields.size() - 1; i >= fieldsNumber; i--)
                fields.remove(i);
        }

        int size = fields.size();
        if (size < fieldsNumber) {
            for (int i = size + 1; i <= fieldsNumber; i++) {
                final String column = FIELD + i;
                fields.add(column);
            }
        }

        // Every column type is -1, in an immutable list of fieldsNumber entries.
        types = Collections.nCopies(fieldsNumber, -1);
    }

    public void init() throws ImportException {
        try {
            readHeader();
        } catch (Throwable e) {
            // Any failure, including a runtime error, is reported with the last line read and the
            // line number.
            throw new ImportCursorException(e, reader.getLastLine(), 0, reader.line());
        }
    }

    /**
     * Reads the leading comment lines: a "#" comment opens a block and each following "$" comment
     * adds a field to it. Other comments, and "$" comments before the first block, are dropped.
     * The first non-comment token ends the header.
     */
    private void readHeader() throws ImportException, StateMachineException {
        CommentToken token = null;
        CommentTokenReader commentReader = new CommentTokenReader();
        Map<String, ArrayList<String>> idToFields = new LinkedHashMap<String, ArrayList<String>>();
        List<String> blockIds = new ArrayList<String>();
        List<String> blockNames = new ArrayList<String>();
        // The unmodifiable views are published before filling, and the local collections below
        // show through them.
        this.idToFields = Collections.unmodifiableMap(idToFields);
        this.blockIds = Collections.unmodifiableList(blockIds);
        this.blockNames = Collections.unmodifiableList(blockNames);

        while (true) {
            String comment;
            // a block header that ended the previous block is processed without reading further
            if (token != CommentToken.BLOCK) {
                comment = nextComment();
                if (comment == null) break;

                token = commentReader.parseComment(comment);
            }

            if (token == CommentToken.BLOCK) {
                String blockId = commentReader.getBlockId();
                String blockName = commentReader.getBlockName();
                blockIds.add(blockId);
                blockNames.add(blockName);
                ArrayList<String> blockFields = new ArrayList<String>();
                // Collects fields until the next block comment or the end of the comments; a BLOCK
                // left in token makes the outer loop handle that header without reading again.
                do {
                    comment = nextComment();
                    if (comment != null) {
                        token = commentReader.parseComment(comment);
                        if (token == CommentToken.FIELD) {
                            blockFields.add(commentReader.getField());
                        }
                    } else {
                        // With token null, the outer loop calls nextComment again, which meets the
                        // same rolled-back token, returns null and ends the header.
                        token = null;
                    }
                } while (comment != null && token != CommentToken.BLOCK);
                idToFields.put(blockId, blockFields);
            }

        }
    }

    private void initStateMachine() {
        FinalStateMachine<State, Token> fsm = new FinalStateMachine<State, Token>(2049);
        fsm.newStates(State.values());
        Condition<Token> isUrl = new TokenCondition(Token.URL);
        Condition<Token> isFontName = new TokenCondition(Token.FONT_NAME);
        Condition<Token> isGPImage = new GPConditional(GPImage.class);
        Condition<Token> isGPText = new GPConditional(GPText.class);
        Condition<Token> isEOF = new TokenCondition(Token.EOF);

        // A text primitive reads a font only when the current primitive is a GPText and the token
        // is FONT_NAME; an image needs a GPImage and a URL token.
        Condition<Token> isTextCondition = new AndCondition(new Condition[]{isGPText, isFontName});
        Condition<Token> isImageCondition = new AndCondition(new Condition[]{isGPImage, isUrl});
        Condition<Token> isBlockActive = blockFilter;

        // START stops at EOF, starts a record at a block the filter accepts, and otherwise goes to
        // IGNORE.
        fsm.connect(State.START, State.EOF, isEOF);
        fsm.connect(State.START, State.BLOCK, isBlockActive);
        fsm.connect(State.START, State.IGNORE, new NotCondition(isBlockActive));

        fsm.connect(State.BLOCK, State.PRIMITIVE, Token.PRIMITIVE);
        fsm.connect(State.BLOCK, State.FIELD, Token.FIELD_VALUE);

        fsm.connect(State.FIELD, State.FIELD, Token.FIELD_VALUE);
        fsm.connect(State.FIELD, State.PRIMITIVE, Token.PRIMITIVE);
        // A following block header or EOF ends a record that holds only values.
        fsm.connect(State.FIELD, State.END, Token.BLOCK);
        fsm.connect(State.FIELD, State.END, isEOF);

        // Text path: PRIMITIVE, FONT, TEXT, then coordinates; image path: PRIMITIVE, URL, then
        // coordinates; other primitives go straight to COORDINATE.
        fsm.connect(State.PRIMITIVE, State.FONT, isTextCondition);
        fsm.connect(State.PRIMITIVE, State.URL, isImageCondition);
        fsm.connect(State.PRIMITIVE, State.COORDINATE, Token.COORDINATE);

        fsm.connect(State.FONT, State.TEXT, Token.TEXT);
        fsm.connectUnconditional(State.TEXT, State.POST_COORD);
        fsm.connectUnconditional(State.URL, State.POST_COORD);
        fsm.connectUnconditional(State.COORDINATE, State.POST_COORD);
        // After coordinates, more coordinates extend the same primitive, a PRIMITIVE token starts
        // another, and BLOCK or EOF ends the record.
        fsm.connect(State.POST_COORD, State.COORDINATE, Token.COORDINATE);
        fsm.connect(State.POST_COORD, State.PRIMITIVE, Token.PRIMITIVE);
        fsm.connect(State.POST_COORD, State.END, Token.BLOCK);
        fsm.connect(State.POST_COORD, State.END, isEOF);

        fsm.connect(State.IGNORE, State.EOF, isEOF);
        fsm.connect(State.IGNORE, State.BLOCK, isBlockActive);
        // IGNORE skips every token until an accepted block header or EOF.
        fsm.connect(State.IGNORE, State.IGNORE, new ExcludeCondition(new Condition[]{isBlockActive, isEOF}));

        // Shared buffer: the COORDINATE enter action fills it and AddContour empties it into the
        // current primitive.
        ArrayList<Coordinate> gpCoords = new ArrayList<Coordinate>();
        objectCollector = new ObjectCollector<Token>();
        AddContour<Token> addContour = new AddContour<Token>(objectCollector, gpCoords);

        fsm.addEnterAction(State.FIELD, new ActionAddList(values));
        fsm.addEnterAction(State.COORDINATE, new ActionAddList(gpCoords));
        // Entering PRIMITIVE creates an empty primitive from the PrimitiveType carried in the
        // token value.
        fsm.addEnterAction(State.PRIMITIVE, objectCollector);
        fsm.addEnterAction(State.END, new StopStateAction());

        // The primitive is attached when POST_COORD is left for the next primitive or END, so its
        // coordinates are complete before another one starts.
        fsm.addTransitionAction(State.POST_COORD, State.PRIMITIVE, addContour);
        fsm.addTransitionAction(State.POST_COORD, State.END, addContour);

        fsm.addStateAction(State.TEXT, new SetText());
        fsm.addStateAction(State.URL, new SetUrl());
        fsm.addStateAction(State.FONT, new SetFont());
        fsm.addStateAction(State.EOF, new StopStateAction());

        scanerStateMachine = new ScanerFSM<State, Token>(reader, fsm);
    }

    @Nullable
    private String nextComment() throws ImportException, StateMachineException {
        // Returns the trimmed text of a COMMENT token. Any other token is rolled back so the state
        // machine reads it first. EOF inside the header is an error, so input made only of a
        // header fails.
        reader.next();
        Token token = reader.getToken();
        if (token == Token.COMMENT) {
            CharSequence value = reader.getStringValue();
            return value.toString().trim();
        } else if (token == Token.EOF) {
            throw new ImportException(ImportExportErrors.UNEXPECTED_END_DATA);
        } else {
            reader.rollback();
            return null;
        }
    }

    @Nullable
    public GraphicObject getObject() throws ImportException {
        return objectCollector.getGo();
    }

    @Nullable
    public List<Object> getValues() throws ImportException {
        // No columns means no value list.
        if (fieldsNumber == 0) return null;
        List<Object> valuesCopy = new ArrayList<Object>();
        // Pads or cuts to fieldsNumber and turns blank strings into null: with 3 columns, values
        // ["x", " "] give [x, null, null], and values past the last column are dropped.
        for (int i = 0; i < fieldsNumber; i++) {
            Object value;
            if (i < values.size()) {
                value = values.get(i);
                if (value instanceof String) {
                    String str = (String) value;
                    str = str.trim();
                    if (str.length() == 0) {
                        value = null;
                    }
                }
            } else {
                value = null;
            }
            valuesCopy.add(value);
        }
        // Cleared only here, so values of a record whose getValues was never called stay in front
        // of the next record's values.
        values.clear();
        return valuesCopy;
    }

    public boolean next() throws ImportException {
        try {
            if (eof) return false;
            // Only the object is reset here; the values list is left for getValues.
            objectCollector.clear();
            scanerStateMachine.setState(State.START);
            scanerStateMachine.run();
            // Stopping in END means a block was read; stopping in EOF means no further block, so
            // this call returns false.
            eof = State.EOF == scanerStateMachine.getState();
            return !eof;
        } catch (Exception e) {
            throw new ImportCursorException(e, 0, reader.line());
        }
    }

    public void close() throws ImportException {
    }

    public List<String> getBlockIds() {
        return blockIds;
    }

    public List<String> getBlockNames() {
        return blockNames;
    }

    public Map<String, ? extends List<String>> getIdToFields() {
        return idToFields;
    }

    /**
     * Enter action on PRIMITIVE that turns the PrimitiveType value into an empty primitive, and
     * collector of the record's finished primitives. The GraphicObject is created lazily in
     * addPrimitive, so a record without primitives leaves getObject null.
     */
    private static class ObjectCollector<T> implements Action<T> {
        private GraphicObject go = null;
        private GraphicPrimitive gp;

        @Override
        public boolean action(T token, Object value) throws StateMachineException {
            PrimitiveType type = (PrimitiveType) value;
            switch (type) {
                case LINE:
                    gp = new GPLineString();
                    break;
                case POINTS:
                    gp = new GPPoints();
                    break;
                case POLYGON:
                    gp = new GPPolygon();
                    break;
                case IMAGE:
                    gp = new GPImage();
                    break;
                case TEXT:
                    gp = new GPText();
                    break;
                default:
                    throw new StateMachineException(ImportExportErrors.UNSUPPORT_PRIMITIVE, type.name());
            }
            return true;
        }

        public GraphicPrimitive getGraphicPrimitive() {
            return gp;
        }

        public void addPrimitive(List<Coordinate> coords) {
            if (go == null) go = new GraphicObject();
            gp.addPoints(coords);
            go.addContour(gp);
            // Dropped so that one primitive cannot be attached twice.
            gp = null;
        }

        public void clear() {
            go = null;
        }

        public GraphicObject getGo() {
            return go;
        }
    }

    private static class AddContour<T> implements Action<T> {
        private ObjectCollector<T> objectCollector;
        private final ArrayList<Coordinate> coords;

        private AddContour(ObjectCollector<T> objectCollector, ArrayList<Coordinate> coords) {
            this.objectCollector = objectCollector;
            this.coords = coords;
        }

        @Override
        public boolean action(T token, Object value) {
            // Copied because the shared buffer is cleared at once and reused for the next
            // primitive.
            objectCollector.addPrimitive((List<Coordinate>) coords.clone());
            coords.clear();
            return true;
        }
    }

    private class SetUrl implements Action<Token> {
        @Override
        public boolean action(Token token, Object value) throws StateMachineException {
            // A null value leaves the text or URL unchanged.
            if (value == null) return true;
            ((GPImage) objectCollector.getGraphicPrimitive()).setURL(value.toString());
            return true;
        }
    }

    private class SetText implements Action<Token> {
        @Override
        public boolean action(Token token, Object value) throws StateMachineException {
            if (value == null) return true;
            ((GPText) objectCollector.getGraphicPrimitive()).setText(value.toString());
            return true;
        }
    }

    private class SetFont implements Action<Token> {
        @Override
        public boolean action(Token token, Object value) throws StateMachineException {
            ((GPText) objectCollector.getGraphicPrimitive())
                    .setFont(Font.decode(value.toString()), false, false, 1);
            return true;
        }
    }

    private class GPConditional implements Condition<Token> {
        private Class<? extends GraphicPrimitive> gpClass;

        public GPConditional(Class<? extends GraphicPrimitive> gpClass) {
            this.gpClass = gpClass;
        }

        @Override
        public boolean isPermission(Token token, Object value) {
            // Compares the exact class, so a subclass of the given primitive type does not match.
            return gpClass.equals(objectCollector.getGraphicPrimitive().getClass());
        }
    }

    private static class BlockFilter implements Condition<Token> {
        private String blockId = null;

        @Override
        public boolean isPermission(Token token, Object value) {
            // Accepts only BLOCK tokens: any block when no id is set, otherwise one whose value
            // equals the id.
            if (token != Token.BLOCK) return false;
            if (blockId == null) return true;
            return blockId.equals(value);
        }

        public void setBlockId(String blockId) {
            this.blockId = blockId;
        }
    }

    private static class CommentTokenReader {
        private String blockId;
        private String blockName;
        private String field;

        private void clear() {
            blockId = null;
            blockName = null;
            field = null;
        }

        /**
         * Clears earlier results first, so the getters reflect only this comment: "#12=Roads"
         * gives BLOCK, "$Name" gives FIELD with field "Name", and anything else gives null.
         */
        @Nullable
        public CommentToken parseComment(String comment) {
            clear();
            if (comment == null) return null;
            if (comment.startsWith("#")) {
                String cmm = comment.substring("#".length());
                Matcher matcher = BLOCK_PATTERN.matcher(cmm);
                if (!matcher.matches()) return null;
                blockId = matcher.group(1);
                blockName = matcher.group(3);
                return CommentToken.BLOCK;
            } else if (comment.startsWith("$")) {
                field = comment.substring("$".length());
                return CommentToken.FIELD;
            } else {
                return null;
            }
        }

        public String getBlockId() {
            return blockId;
        }

        public String getBlockName() {
            return blockName;
        }

        public String getField() {
            return field;
        }
    }

    private enum CommentToken {
        BLOCK, FIELD
    }

    private enum State {
        BLOCK, FIELD, PRIMITIVE, URL, FONT, TEXT, COORDINATE, POST_COORD, START, END, EOF, IGNORE
    }
}

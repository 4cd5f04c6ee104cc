/*
 * Turns a stream of DXF group/value pairs from a TokenReader into graphic objects, walking the
 * file section by section. readAllFile calls readToNextSection to find each section name, and
 * readSection hands the section body to one of the header, classes, tables, blocks or entities
 * readers. Tables fill the line type, layer, style and view maps, and blocks are stored by name in
 * gos. Entities become GObject instances appended to resultObjects, and an INSERT clones a stored
 * block. Every method shares one reader cursor and steps back with unread when it reaches a pair
 * owned by its caller. Layer and line type names resolve only against tables read earlier, and
 * INSERT finds only blocks read earlier, so a TABLES section must precede the BLOCKS section and
 * both must precede ENTITIES.
 */
package com.galsavex.wc.jdbc.importexport.dxf;

import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicMath;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.SimpleCoordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.jdbc.importexport.EofImportException;
import com.galsavex.wc.jdbc.importexport.ImportCursorException;
import com.galsavex.wc.jdbc.importexport.ImportException;
import com.galsavex.wc.jdbc.importexport.ImportExportErrors;
import com.galsavex.wc.jdbc.importexport.dxf.container.GroupCollector;
import com.galsavex.wc.jdbc.importexport.dxf.container.Layer;
import com.galsavex.wc.jdbc.importexport.dxf.container.LineType;
import com.galsavex.wc.jdbc.importexport.dxf.container.ObjectEntity;
import com.galsavex.wc.jdbc.importexport.dxf.container.Style;
import com.galsavex.wc.jdbc.importexport.dxf.container.TableEntity;
import com.galsavex.wc.jdbc.importexport.dxf.container.Vertex;
import com.galsavex.wc.jdbc.importexport.dxf.container.View;
import com.galsavex.wc.jms.messages.ShowDialog;
import com.galsavex.wc.util.HashMapString;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.statemachine.ScanerFSM;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Класс для чтения dxf файла.
 */
public class DxfReader {

    /**
     * Приблизительная длина.
     * Используется для apaproximateCircle
     */
    private static final double APROXIMATE_LEN = 0.01;

    /**
     * Источник файла.
     */
    private TokenReader reader;
    /**
     * вывод сообщений.
     */
    private ShowDialog errors;
    /**
     * Надо ли менять местами X и Y.
     */
    private final boolean swapCoords;

    /**
     * Таблица линиий.
     */
    private Map<String, LineType> lineTypeTable;
    /**
     * Таблица слоев.
     */
    private Map<String, Layer> layerTable;
    /**
     * Таблица смтилей.
     */
    private Map<String, Style> styleTable;
    /**
     * Таблица видов.
     */
    private Map<String, View> viewTable;
    /**
     * Объекты из блоков.
     */
    private Map<String, GObject> gos = null;
    /**
     * Результирующие объекты.
     */
    private List<GObject> resultObjects = null;
    /**
     * Логгер.
     */
    private Logger logger;
    /**
     * Свойства объекта.
     */
    private EnumMap<Token, Object> properties = new EnumMap<>(Token.class);
    /**
     * Сборщик предупреждающих сообщений.
     */
    protected StringBuilder sbSkip;
    /**
     * Автомат чтения объектов.
     */
    protected ScanerFSM<State, Token> entityScanerFSM;
    /**
     * Операторы заркытия сеции.
     */
    protected List<TokenReader.Operator> sectionCloseOperators;

    /**
     * КОнструктор.
     *
     * @param reader ридер
     * @param errors обработчик ошибок.
     * @param swap   поменять местами X и Y
     */
    public DxfReader(@NotNull TokenReader reader, @NotNull ShowDialog errors, boolean swap) {
        // Every read method moves this single cursor, so the methods must run in the nesting order
        // readAllFile sets up. The swap flag is fixed here and applies to every coordinate and
        // transform built later.
        this.reader = reader;
        this.errors = errors;
        this.swapCoords = swap;
    }

    /**
     * Чтение всех объектов из файла.
     *
     * @throws ImportException ошибка импорта.
     */
    public void readAllFile() throws ImportException {
        // End of input anywhere below ends reading quietly. Objects, blocks and tables read before
        // that point stay available through the getters.
        try {
            boolean eof = false;
            /** Предусмотреть случай когда EOF встречается не там.*/
            Token section = Token.SECTION;
            while (!eof) {
                // The initial SECTION value is always replaced. A null result means either an EOF
                // pair or the end of the input, and either one ends the loop.
                section = readToNextSection();
                if (section != null) {
                    readSection();
                } else {
                    eof = true;
                }
            }
        } catch (EofImportException ignore) {
        }
    }

    /**
     * Чтение до начала следующей секции.
     *
     * @return токен имени секции или null, если достигнут конец файла; предупреждения пишутся в лог
     * @throws ImportException ошибка чтения.
     */
    public Token readToNextSection() throws ImportException {
        Group gr;
        Token token;
        boolean t = false;
        try {
            boolean eof = false;
            while (!eof) {
                // Pairs that are not START are passed over silently. Only a START pair with no
                // token or with a token other than SECTION or EOF is logged.
                reader.nextRead();
                gr = reader.getGroup();
                token = reader.getToken();
                t = false;
                if (gr == Group.START) {
                    if (token == null) {
                        t = true;
                    } else {
                        switch (token) {
                            case SECTION:
                                // The next pair is read to learn the section name and then stepped
                                // back over, so readSection reads the same NAME pair again as its
                                // first step.
                                reader.nextRead();
                                if (reader.getGroup() == Group.NAME) {
                                    token = reader.getToken();
                                    reader.unread();
                                    return token;
                                } else {
                                    // A SECTION pair not followed by a NAME pair aborts reading.
                                    // The message carries the NAME group code, and the outer catch
                                    // wraps it with the current line.
                                    throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.NAME.getCode()));
                                }
                            // An EOF pair leaves the loop and reaches the final return null, just
                            // as running off the end of the input does.
                            case EOF:
                                eof = true;
                                break;
                            default:
                                t = true;
                        }
                    }

                }

                if (t) {
                    skipTokenGroupError();
                }
            }
        } catch (EofImportException eofe) {
            // Running off the end of the input between sections is a normal finish and not an
            // error.
            return null;
        } catch (Throwable e) {
            // Any other failure, including the missing-name ImportException above, is rewrapped
            // with the reader's current line number.
            throw new ImportCursorException(e, 0, reader.getLine());
        }
        return null;
    }

    /**
     * Чтение секции. если какие-то проблемы, то пропустить до след. секции/ и прочитать ее.
     *
     * @throws ImportException генерит ошибки интерпритации файла.
     */
    public void readSection() throws ImportException {
        try {
            // This reads the NAME pair that readToNextSection stepped back over. Its token picks
            // the section reader.
            reader.nextRead();
            Group  gr = reader.getGroup();

            Token t = reader.getToken();

            if (t != null) {
                boolean skip = true;
                // Every section reader gets the same cached list of pairs that can only begin a
                // new section. Readers that need extra stop pairs copy it first.
                List<TokenReader.Operator> stopOperator = getSectionCloseOperators();
                if (gr == Group.NAME) {
                    skip = false;
                    switch (t) {
                        case HEADER:
                            readHeader(stopOperator);
                            break;
                        case CLASSES:
                            readClasses(stopOperator);
                            break;
                        case TABLES:
                            readTables(stopOperator);
                            break;
                        case BLOCKS:
                            readBlocks(stopOperator);
                            break;
                        case ENTITIES:
                            // Entities go straight into the shared result list, so several
                            // ENTITIES sections all add to it.
                            readEntities(stopOperator, getResultObjects());
                            break;
                        default:
                            skip = true;
                            break;
                    }
                }

                // For an unknown section only the name pair is logged. Its body is then consumed
                // by readToNextSection, which passes over non-START pairs and logs only unexpected
                // START pairs.
                if (skip) {
                    skipTokenGroupError();
                }
            } else {
                skipTokenGroupError();
            }
        } catch (EofImportException eofe) {
            // The end-of-input exception is passed through unchanged so that readAllFile can tell
            // it apart from real errors. Everything else is wrapped with the line number.
            throw eofe;
        } catch (Throwable e) {
            throw new ImportCursorException(e, 0, reader.getLine());
        }
    }

    /**
     * get Section Close Operators.
     *
     * @return result
     */
    public List<TokenReader.Operator> getSectionCloseOperators() {
        // The list is built once and cached in the field. Callers that add their own stop pairs
        // copy it first (readHeader, readClasses, readTables, readEntity), so the cache keeps
        // these seven entries.
        if (sectionCloseOperators != null) {
            return sectionCloseOperators;
        }
        sectionCloseOperators = new ArrayList<>();
        sectionCloseOperators.add(new TokenReader.Operator(Group.START, Token.EOF));
        sectionCloseOperators.add(new TokenReader.Operator(Group.START, Token.SECTION));
        sectionCloseOperators.add(new TokenReader.Operator(Group.NAME, Token.HEADER));
        sectionCloseOperators.add(new TokenReader.Operator(Group.NAME, Token.CLASSES));
        sectionCloseOperators.add(new TokenReader.Operator(Group.NAME, Token.TABLES));
        sectionCloseOperators.add(new TokenReader.Operator(Group.NAME, Token.BLOCKS));
        sectionCloseOperators.add(new TokenReader.Operator(Group.NAME, Token.ENTITIES));
        return sectionCloseOperators;
    }

    /**
     * @param stopOperator операторы прерывания.
     * @throws ImportException ошибка постоения объектов.
     */
    private void readHeader(List<TokenReader.Operator> stopOperator) throws ImportException {
        // The caller's list is copied so that adding ENDSEC does not change the cached
        // section-close list.
        stopOperator = new ArrayList<>(stopOperator);
        stopOperator.add(new TokenReader.Operator(Group.START, Token.ENDSEC));
        boolean endHeader = false;
        Token token;
        Group gr;
        boolean skipCurRead = false;
        while (!endHeader) {
            reader.nextRead();
            gr = reader.getGroup();
            token = reader.getToken();

            skipCurRead = false;
            // A VAR_NAME pair names a header variable. The token is the recognised variable, or
            // null when the name is unknown, and an unknown name sends the whole property to
            // skipProperty.
            if (gr == Group.VAR_NAME) {
                String var = reader.getString();
                boolean skip = true;
                try {
                    if (token != null) {
                        // readProperty returns false when the variable has no group layout or a
                        // layout it cannot handle. skipProperty then logs the name and consumes
                        // pairs up to the next VAR_NAME or START.
                        skip = !readProperty(stopOperator, token);
                    } else {
                        skip = true;
                    }
                    if (skip) {
                        skipProperty(var);
                    }
                } catch (ImportException ie) {
                    // A failure inside one property is shown through the dialog, and header
                    // reading goes on from the current pair instead of aborting the section.
                    errors.showError(ie);
                    skipCurRead = true;
                }
            } else if (gr == Group.START) {
                if (token == Token.ENDSEC) {
                    endHeader = true;
                } else {
                    skipCurRead = true;
                }
            } else {
                skipCurRead = true;
            }

            // On a pair that matches a stop operator, the header ends at that pair and continue
            // leaves the loop without logging it. Any other unexpected pair is logged and reading
            // goes on.
            if (skipCurRead) {
                TokenReader.Operator operator = reader.getOperator();
                if (operator != null && stopOperator.contains(operator)) {
                    endHeader = true;
                    continue;
                }
                skipTokenGroupError(gr, token);
            }
        }
    }

    /**
     * Пропускаем Classes.
     *
     * @param stopOperator
     * @throws ImportException
     */
    private void readClasses(List<TokenReader.Operator> stopOperator) throws ImportException {
        // The CLASSES body is consumed without logging, up to and including the first pair whose
        // operator is in the list, which normally is the START ENDSEC pair added here.
        stopOperator = new ArrayList<>(stopOperator);
        stopOperator.add(new TokenReader.Operator(Group.START, Token.ENDSEC));
        boolean endClasses = false;
        while (!endClasses) {
            reader.nextRead();
            TokenReader.Operator operator = reader.getOperator();
            if ((operator != null)) {
                if (stopOperator.contains(operator)) {
                    endClasses = true;
                }
            }
        }
    }

    /**
     * @param stopOperator операторы прерывания.
     * @throws ImportException ошибка постоения объектов.
     */
    private void readTables(List<TokenReader.Operator> stopOperator) throws ImportException {
        // TABLE is added as a stop pair so that a per-table reader that overruns its ENDTAB stops
        // at the next table's START instead of eating it.
        stopOperator = new ArrayList<>(stopOperator);
        stopOperator.add(new TokenReader.Operator(Group.START, Token.ENDSEC));
        stopOperator.add(new TokenReader.Operator(Group.START, Token.TABLE));
        boolean endTable = false;
        Token token;
        boolean skipCurRead = false;
        while (!endTable) {
            reader.nextRead();
            Group gr = reader.getGroup();
            token = reader.getToken();
            skipCurRead = false;
            // Any pair without a recognised token goes to the skip path, which ends the section on
            // a stop pair and otherwise logs the pair.
            if (token == null) {
                skipCurRead = true;
            } else if (gr == Group.START) {
                if (token == Token.ENDSEC) {
                    endTable = true;
                } else if (token == Token.TABLE) {

                } else {
                    skipCurRead = true;
                }
            } else if (gr == Group.NAME) {
                switch (token) {
                    case LTYPE:
                        // Each table of a kind gets a fresh map, so if a file has two LTYPE
                        // tables, only the entries of the second remain.
                        lineTypeTable = new HashMapString();
                        readLineTypeTable(stopOperator, lineTypeTable);
                        break;
                    case LAYER:
                        layerTable = new HashMapString();
                        readLayerTable(stopOperator, layerTable);
                        break;
                    case STYLE:
                        styleTable = new HashMapString();
                        readStyleTable(stopOperator, styleTable);
                        break;
                    case VIEW:
                        viewTable = new HashMapString();
                        readViewTable(stopOperator, viewTable);
                        break;
                    case VPORT:
                        // VPORT, UCS, APPID, DIMSTYLE and DWGMGR tables are consumed by skipTable
                        // and their contents are dropped.
                        readVPort(stopOperator);
                        break;
                    case UCS:
                        readUCS(stopOperator);
                        break;
                    case APPID:
                        readAppid(stopOperator);
                        break;
                    case DIMSTYLE:
                        readDimstyle(stopOperator);
                        break;
                    case DWGMGR:
                        readDwgmgr(stopOperator);
                        break;
                    default:
                        skipCurRead = true;
                        break;
                }
            }
            // A stop pair is stepped back over so that the caller, readToNextSection, sees it. Any
            // other skipped pair is logged and reading continues.
            if (skipCurRead) {
                TokenReader.Operator operator = reader.getOperator();
                if ((operator != null)) {
                    if (stopOperator.contains(operator)) {
                        reader.unread();
                        endTable = true;
                        continue;
                    }
                }
                skipTokenGroupError();
            }
        }
    }

    /**
     * Чтение определений блоков.
     *
     * @param stopOperator операторы прекращения.
     * @throws ImportException ошибка постоения объектов.
     */
    private void readBlocks(List<TokenReader.Operator> stopOperator) throws ImportException {
        // Unlike the other section readers, ENDSEC is not added to the stop list here but checked
        // directly below.
        boolean endBlock = false;
        boolean skipCurRead;
        GObject go;
        while (!endBlock) {
            reader.nextRead();
            Token token = reader.getToken();

            Group gr = reader.getGroup();
            skipCurRead = true;
            if (gr == Group.START) {
                go = null;
                if (token == Token.ENDSEC) {
                    endBlock = true;
                    continue;
                } else if (token == Token.BLOCK) {
                    // readBlock reads the whole block up to its ENDBLK pair. Only START BLOCK
                    // produces an object, and any other START token leaves go null and goes to the
                    // skip path.
                    go = readBlock(stopOperator);
                }
                skipCurRead = (go == null);
                if (go != null) {
                    // Blocks are keyed by name, so a later block with the same name replaces the
                    // earlier one, and every INSERT read after that uses the replacement.
                    addBlock(go);
                }
            } else if (gr == Group.LAYER_NAME) {
                // Layer name, STRING2 and color pairs between blocks are accepted and dropped
                // without a warning.
                skipCurRead = false;
            } else if (gr == Group.STRING2) {
                skipCurRead = false;
            } else if (gr == Group.COLOR) {
                skipCurRead = false;
            }

            // A pair from the section-close list, such as a stray START SECTION, is stepped back
            // over for readToNextSection. Any other pair is logged.
            if (skipCurRead) {
                TokenReader.Operator operator = reader.getOperator();
                if ((operator != null)) {
                    if (stopOperator.contains(operator)) {
                        reader.unread();
                        endBlock = true;
                        continue;
                    }
                }
                skipTokenGroupError();
            }
        }
    }

    /**
     * Добавление в массив объектов.
     *
     * @param go
     */
    private void addBlock(GObject go) {
        // The key is whatever name the block's NAME or STRING pair set last. readInsert later
        // looks it up by the name in the INSERT entity.
        getGos().put(go.getName(), go);
    }

    /**
     * Ищет начало следующей сущности.
     * Возвращает её токен или null, если достигнут конец секции.
     *
     * @return New operator
     * @throws ImportException
     */
    public @Nullable Token readToStartNextEntity() throws ImportException {
        // Non-START pairs before the next entity are logged one by one. A repeated NAME ENTITIES
        // pair is passed over without a warning.
        Token token;
        while (true) {
            reader.nextRead();
            token = reader.getToken();
            Group gr = reader.getGroup();
            if (gr == Group.NAME && token == Token.ENTITIES) {
                continue;
            }
            if (gr == Group.START) {
                break;
            }
            skipTokenGroupError();
        }
        // ENDSEC becomes null. A START pair whose token is not recognised is also returned as
        // null, and either one makes readEntities stop reading the section.
        if (token == Token.ENDSEC) {
            token = null;
        }
        return token;
    }

    /**
     * Считывает секцию Entities.
     *
     * @param stopOperator операторы прерывания.
     * @throws ImportException ошибка построения объектов.
     */
    private void readEntities(List<TokenReader.Operator> stopOperator, List<GObject> refEntityes) throws ImportException {
        // The loop ends only when readToStartNextEntity returns null or the reader throws, so the
        // caller sees either a finished section or an exception.
        Token token;
        GObject go;
        while (true) {
            token = readToStartNextEntity();
            if (token == null) {
                return;
            }
            // readEntity has already consumed the entity's pairs when it returns null. The call
            // below only logs the pair the cursor is on after that.
            go = readEntity(token, stopOperator);
            if (go == null) {
                skipTokenGroupError();
                continue;
            }
            refEntityes.add(go);
        }
    }

    /**
     * Чтение свойства файла.
     *
     * @param stopOperator
     * @param key
     * @return
     * @throws ImportException
     */
    private boolean readProperty(List<TokenReader.Operator> stopOperator, Token key) throws ImportException {
        // The key's group layout decides the format. One group means the next pair's value is
        // stored as is, and more than one means a point built from consecutive coordinate pairs.
        try {
            Group[] groups = key.getGroups();
            Object value;
            if (groups == null) {
                return false;
            }
            // A multi-group layout is accepted only when every group is an X, Y or Z group. Any
            // other layout returns false and the property is skipped by the caller.
            if (groups.length != 1) {
                boolean groupOk = true;
                for (int i = 0; i < groups.length && groupOk; i++) {
                    Group gr = groups[i];
                    groupOk = Group.GR_X.contains(gr) || Group.GR_Y.contains(gr) || Group.GR_Z.contains(gr);
                }
                if (!groupOk) {
                    return false;
                }
                Double x = null;
                Double y = null;
                Double z = null;
                boolean read = true;
                int cntnext = 0;
                // At most three coordinate pairs are taken. The first pair that is not a
                // coordinate is stepped back over so that readHeader sees it. For example, X, Y,
                // then VAR_NAME gives cntnext 2 and leaves the VAR_NAME pair unread.
                while (read && cntnext < 3) {
                    reader.nextRead();
                    Group gr = reader.getGroup();
                    if (Group.GR_X.contains(gr)) {
                        x = reader.getDouble();
                        cntnext++;
                    } else if (Group.GR_Y.contains(gr)) {
                        y = reader.getDouble();
                        cntnext++;
                    } else if (Group.GR_Z.contains(gr)) {
                        z = reader.getDouble();
                        cntnext++;
                    } else {
                        reader.unread();
                        read = false;
                    }
                }
                // A Z value only makes a 3D point when the layout itself has at least three
                // groups. A file giving 10, 20 and 30 for a two-group layout produces a 2D point.
                if (z != null && groups.length >= 3) {
                    value = newCoordinate(x, y, z);
                } else {
                    value = newCoordinate(x, y);
                }
            } else {
                reader.nextRead();
                value = reader.getObject();
            }
            // Values are keyed by variable token, so a variable repeated in the header keeps only
            // its last value.
            properties.put(key, value);
            return true;
        } catch (ImportException ie) {
            // Read errors are rewrapped with the current line, and readHeader shows them and
            // continues.
            throw new ImportCursorException(ie, 0, reader.getLine());
        }

    }

    /**
     * Чтение таблицы видов.
     *
     * @param stopOperator операторы прерывания.
     * @throws ImportException ошибка построения объектов.
     */
    private void readViewTable(List<TokenReader.Operator> stopOperator, Map<String, View> viewTable) throws ImportException {
        // An INTEGER pair, the entry count, is accepted silently. START ENDTAB ends the table, and
        // a stop pair is stepped back over and ends the table.
        boolean end = false;
        while (!end) {
            reader.nextRead();
            Group gr = reader.getGroup();
            boolean skipRead = false;
            if (gr == Group.START) {
                Token token = reader.getToken();
                if (token == Token.ENDTAB) {
                    end = true;
                    continue;
                }
                if (token == Token.STYLE) {
                    // The entry is keyed by the name readView collected through
                    // readCommonTableEntityData.
                    View view = readView();
                    viewTable.put(view.getName(), view);
                    skipRead = false;
                } else {
                    skipRead = true;
                }
            } else if (gr == Group.INTEGER) {
                /* skip */
            } else {
                skipRead = true;
            }

            // Stop pairs are stepped back over so that readTables can end the section or start the
            // next table. Other stray pairs are only logged.
            if (skipRead) {
                TokenReader.Operator operator = reader.getOperator();
                if ((operator != null)) {
                    if (stopOperator.contains(operator)) {
                        reader.unread();
                        end = true;
                        continue;
                    }
                }
                skipTokenGroupError();
            }
        }
    }

    /**
     * Чтение таблицы стилей.
     *
     * @param stopOperator операторы прерывания.
     * @param styleTable
     * @throws ImportException ошибка построения объектов.
     */
    private void readStyleTable(List<TokenReader.Operator> stopOperator, Map<String, Style> styleTable) throws ImportException {
        // The layout matches the other table readers: START ENDTAB ends the table, INTEGER is
        // ignored, and START STYLE begins an entry.
        boolean end = false;
        while (!end) {
            reader.nextRead();
            Group gr = reader.getGroup();
            boolean skipRead = false;
            if (gr == Group.START) {
                Token token = reader.getToken();
                if (token == Token.ENDTAB) {
                    end = true;
                    continue;
                }
                if (token == Token.STYLE) {
                    // readStyle stops by stepping back over the next START pair, so this loop then
                    // sees either the next STYLE entry or ENDTAB.
                    Style style = readStyle();
                    // Styles are keyed by name, so a repeated name keeps the later entry.
                    styleTable.put(style.getName(), style);
                    skipRead = false;
                } else {
                    skipRead = true;
                }
            } else if (gr == Group.INTEGER) {
                /* skip */
            } else {
                skipRead = true;
            }

            if (skipRead) {
                TokenReader.Operator operator = reader.getOperator();
                if ((operator != null)) {
                    if (stopOperator.contains(operator)) {
                        reader.unread();
                        end = true;
                        continue;
                    }
                }
                skipTokenGroupError();
            }
        }
    }

    /**
     * @param stopOperator операторы прерывания.
     * @throws ImportException ошибка построения объектов.
     */
    private void readLayerTable(List<TokenReader.Operator> stopOperator, Map<String, Layer> layerTable) throws ImportException {
        // Same loop as the style table but for START LAYER entries. Layers read here are later
        // attached to entities by name in readCommonObjectEntityData.
        boolean end = false;
        while (!end) {
            reader.nextRead();
            Group gr = reader.getGroup();
            boolean skipRead = false;
            if (gr == Group.START) {
                Token token = reader.getToken();
                if (token == Token.ENDTAB) {
                    end = true;
                    continue;
                }
                if (token == Token.LAYER) {
                    // readLayer steps back over the START pair that ends it, so the next entry or
                    // ENDTAB is seen on the next pass.
                    Layer layer = readLayer();
                    layerTable.put(layer.getName(), layer);
                    skipRead = false;
                } else {
                    skipRead = true;
                }
            } else if (gr == Group.INTEGER) {
                /* skip */
            } else {
                skipRead = true;
            }

            if (skipRead) {
                TokenReader.Operator operator = reader.getOperator();
                if ((operator != null)) {
                    if (stopOperator.contains(operator)) {
                        reader.unread();
                        end = true;
                        continue;
                    }
                }
                skipTokenGroupError();
            }
        }
    }

    /**
     * Чтение таблицы линий.
     *
     * @param stopOperator операторы прерывания.
     * @param table
     * @throws ImportException ошибка постоения объектов.
     */
    private void readLineTypeTable(List<TokenReader.Operator> stopOperator, Map<String, LineType> table) throws ImportException {
        // Same loop for START LTYPE entries. This map must be filled before LAYER entries and
        // entities are read for their line type names to resolve.
        boolean end = false;
        while (!end) {
            reader.nextRead();
            Group gr = reader.getGroup();
            boolean skipRead = false;
            if (gr == Group.START) {
                Token token = reader.getToken();
                if (token == Token.ENDTAB) {
                    end = true;
                    continue;
                }
                if (token == Token.LTYPE) {
                    // readLineType stops on the next START pair and steps back over it, so the
                    // entry loop sees it.
                    LineType lType = readLineType();
                    table.put(lType.getName(), lType);
                    skipRead = false;
                } else {
                    skipRead = true;
                }
            } else if (gr == Group.INTEGER) {
                /* skip */
            } else {
                skipRead = true;
            }

            if (skipRead) {
                TokenReader.Operator operator = reader.getOperator();
                if ((operator != null)) {
                    if (stopOperator.contains(operator)) {
                        reader.unread();
                        end = true;
                        continue;
                    }
                }
                skipTokenGroupError();
            }
        }
    }

    /**
     * Пока пропускаем.
     *
     * @param stopOperator
     * @throws ImportException
     */
    private void readVPort(List<TokenReader.Operator> stopOperator) throws ImportException {
        // skipTable consumes the table through its ENDTAB without keeping anything.
        skipTable(stopOperator);
    }

    /**
     * Пока пропускаем.
     *
     * @param stopOperator
     * @throws ImportException
     */
    private void readUCS(List<TokenReader.Operator> stopOperator) throws ImportException {
        skipTable(stopOperator);
    }

    /**
     * Пока пропускаем.
     *
     * @param stopOperator
     * @throws ImportException
     */
    private void readAppid(List<TokenReader.Operator> stopOperator) throws ImportException {
        skipTable(stopOperator);
    }

    /**
     * Пока пропускаем.
     *
     * @param stopOperator
     * @throws ImportException
     */
    private void readDimstyle(List<TokenReader.Operator> stopOperator) throws ImportException {
        skipTable(stopOperator);
    }

    /**
     * Пока пропускаем.
     *
     * @param stopOperator
     * @throws ImportException
     */
    private void readDwgmgr(List<TokenReader.Operator> stopOperator) throws ImportException {
        skipTable(stopOperator);
    }

    /**
     * @param stopOperator
     * @throws ImportException
     */
    private void skipTable(List<TokenReader.Operator> stopOperator) throws ImportException {
        // Pairs are consumed up to START ENDTAB, or up to any pair that matches a stop operator.
        // In both cases the final pair is consumed, not stepped back over.
        boolean endEntity = false;
        while (!endEntity) {
            reader.nextRead();
            Token token = reader.getToken();
            Group gr = reader.getGroup();
            if (gr == Group.START) {
                if (token == Token.ENDTAB) {
                    endEntity = true;
                    continue;
                }
            }
            endEntity = isCloseOperator(stopOperator, gr, token);
        }
    }

    /**
     * @return
     */
    private View readView() throws ImportException {
        // Center, direction and target are each built only when both their X and Y pairs were
        // seen. Z groups are read past and ignored.
        View view = new View();
        Double x = null, y = null, x1 = null, y1 = null, x2 = null, y2 = null;

        boolean endView = false;
        while (!endView) {
            reader.nextRead();
            Group gr = reader.getGroup();
            boolean skipRead = false;
            if (gr == Group.START) {
                // The START pair that ends the view is consumed here and not stepped back over.
                endView = true;

                if (x != null && y != null) {
                    Coordinate coordinate = newCoordinate(x, y);
                    view.setCenter(coordinate);
                }
                if (x1 != null && y1 != null) {
                    Coordinate coordinate2 = newCoordinate(x1, y1);
                    view.setDirection(coordinate2);
                }
                if (x2 != null && y2 != null) {
                    Coordinate coordinate3 = newCoordinate(x2, y2);
                    view.setTarget(coordinate3);
                }
                continue;
            } else if (readCommonTableEntityData(view)) {
                /* skip */
            } else {
                switch (gr) {
                    case X:
                        x = reader.getDouble();
                        break;
                    case Y:
                        y = reader.getDouble();
                        break;
                    case Z:
                    case Z1:
                    case Z2:
                        break;
                    case X1:
                        x1 = reader.getDouble();
                        break;
                    case Y1:
                        y1 = reader.getDouble();
                        break;
                    case X2:
                        x2 = reader.getDouble();
                        break;
                    case Y2:
                        y2 = reader.getDouble();
                        break;
                    case DOUBLE:
                        view.setHeight(reader.getDouble());
                        break;
                    case DOUBLE1:
                        view.setWidth(reader.getDouble());
                        break;
                    case DOUBLE2:
                        view.setLensLength(reader.getDouble());
                        break;
                    case DOUBLE3:
                        view.setFrontClipping(reader.getDouble());
                        break;
                    case DOUBLE4:
                        view.setBackClipping(reader.getDouble());
                        break;
                    case ANGLE:
                        view.setTwistAngle(reader.getDouble());
                        break;
                    case INTEGER1:
                        view.setViewMode(reader.getInteger());
                        break;
                    default:
                        skipRead = true;
                }
            }
            if (skipRead) {
                skipTokenGroupError();
            }
        }
        return view;
    }

    /**
     * @return
     */
    private Style readStyle() throws ImportException {
        // NAME and INTEGER flags are taken by readCommonTableEntityData before the switch, so the
        // switch handles only style-specific groups.
        Style style = new Style();
        boolean endStyle = false;

        while (!endStyle) {
            reader.nextRead();
            Group gr = reader.getGroup();
            boolean skipRead = false;
            if (gr == Group.START) {
                // The next entry's START pair is returned to the stream for readStyleTable.
                reader.unread();
                return style;
            } else if (readCommonTableEntityData(style)) {
                /* skip */
            } else {
                switch (gr) {
                    case DOUBLE:
                        style.setFixedHeight(reader.getDouble());
                        break;
                    case DOUBLE1:
                        style.setWidthFactor(reader.getDouble());
                        break;
                    case DOUBLE2:
                        style.setLastHeightUsed(reader.getDouble());
                        break;
                    case ANGLE:
                        style.setObliquingAngle(reader.getDouble());
                        break;
                    case INTEGER1:
                        style.setGenerationFlags(reader.getInteger());
                        break;
                    case STRING:
                        style.setPrimaryFileName(reader.getString());
                        break;
                    case STRING1:
                        style.setBigfontFileName(reader.getString());
                        break;
                    default:
                        skipRead = true;
                }
            }
            if (skipRead) {
                skipTokenGroupError();
            }
        }
        return style;
    }

    /**
     * @return
     */
    private Layer readLayer() throws ImportException {
        // The entry ends at the next START pair, which is stepped back over for readLayerTable.
        Layer layer = new Layer();
        boolean endLayer = false;

        while (!endLayer) {
            reader.nextRead();

            Group gr = reader.getGroup();
            boolean skipRead = false;
            if (gr == Group.START) {
                reader.unread();
                return layer;
            } else if (readCommonTableEntityData(layer)) {
                /* skip */
            } else if (gr == Group.COLOR) {
                // The layer color comes from the COLOR group's integer value.
                layer.setColor(reader.getInteger());
            } else if (gr == Group.LINE_TYPE_NAME) {
                String name = reader.getString();
                // The line type resolves only if the LTYPE table was read earlier in this TABLES
                // section. Otherwise the layer keeps no line type.
                if (lineTypeTable != null) {
                    layer.setLineType(lineTypeTable.get(name));
                }
            } else {
                skipRead = true;
            }

            if (skipRead) {
                skipTokenGroupError();
            }
        }
        return layer;
    }

    /**
     * @return
     */
    private LineType readLineType() throws ImportException {
        // Common NAME and INTEGER pairs are checked first. The START check comes after, so a START
        // pair ends the entry and is stepped back over.
        LineType lineType = new LineType();
        boolean endLineType = false;

        while (!endLineType) {
            reader.nextRead();
            Group gr = reader.getGroup();
            if (readCommonTableEntityData(lineType)) {
                /* skip */
            } else {
                if (gr == Group.START) {
                    reader.unread();
                    return lineType;
                } else if (gr == Group.STRING) {
                    lineType.setAsciiType(reader.getString());
                } else if (gr == Group.INTEGER2) {
                    // INTEGER3 and INTEGER5 are read past. INTEGER2 and INTEGER4 are kept as
                    // alignment and complex line type values.
                    lineType.setAlignment(reader.getInteger());
                } else if (gr == Group.INTEGER3) {
                    /* skip */
                } else if (gr == Group.INTEGER4) {
                    lineType.setComplexLineType(reader.getInteger());
                } else if (gr == Group.INTEGER5) {
                    /* skip */
                } else if (gr == Group.DOUBLE) {
                    // Pattern Length
                    lineType.setPatternLength(reader.getDouble());
                } else if (gr == Group.DUPLICATE) {
                    // Dash Lengths
                    lineType.addDashLengths(reader.getDouble());
                }
                // прочие группы молча игнорируются
            }
        }
        return lineType;

    }

    /**
     * @param stopOperator
     * @return
     */
    private GObject readBlock(List<TokenReader.Operator> stopOperator) throws ImportException {
        // The block starts with an empty GraphicObject. Each nested entity read below adds its
        // contours to it.
        GObject go = new GObject();
        go.setGo(new GraphicObject());
        boolean endBlock = false;
        Double x = null, y = null, z = null;
        Token token;
        Integer entityFlags = null;
        boolean isPrimitive = false;
        while (!endBlock) {
            reader.nextRead();
            Group gr = reader.getGroup();
            token = reader.getToken();
            Object value = reader.getObject();
            boolean skipRead = false;
            // Layer, line type, color and similar pairs of the block header are stored on the
            // block through the shared entity-data reader before the switch sees them.
            if (readCommonObjectEntityData(go)) {
                /* skip */
            } else {
                switch (gr) {
                    case X:
                        x = reader.getDouble();
                        break;
                    case Y:
                        y = reader.getDouble();
                        break;
                    case Z:
                        z = reader.getDouble();
                        break;
                    case STRING:
                        // Both STRING and NAME pairs set the name, so whichever comes last in the
                        // file wins.
                        go.setName(reader.getString());
                        break;
                    case STRING1:
                        go.setDescr(reader.getString());
                        break;
                    case INTEGER:
                        entityFlags = reader.getInteger();
                        break;
                    case NAME:
                        go.setName(reader.getString());
                        break;
                    case GRAPHIC_PRIMITIVE:
                        // Only after a GRAPHIC_PRIMITIVE group has been seen are START pairs
                        // parsed as nested entities. Before that, a START pair other than ENDBLK
                        // is passed over without a warning.
                        isPrimitive = true;
                        break;
                    case START:

                        // ENDBLK is consumed here and ends the block. The caller's loop then reads
                        // the pairs that follow ENDBLK.
                        if (token == Token.ENDBLK) {
                            endBlock = true;
                            break;
                        }
                        GObject newGObject;
                        if (isPrimitive) {
                            // readEntity consumes the nested entity and steps back over the START
                            // pair after it, so the next loop pass starts on that pair.
                            newGObject = readEntity(token, stopOperator);
                        } else {
                            newGObject = null;
                        }
                        if (newGObject == null) {
                            skipRead = false;
                        } else {
                            go.getGo().addContours(newGObject.getGo());
                        }
                        break;
                    default:
                        // A section-close pair inside a block ends it. The pair is consumed, and
                        // the base point is still applied below.
                        if (isCloseOperator(stopOperator, gr, token)) {
                            endBlock = true;
                        } else {
                            skipRead = true;
                        }
                        break;
                }
            }
            if (skipRead) {
                skipTokenGroupError(gr, token, value);
            }
        }
        // The base point is kept only when both X and Y were present. It is 3D when a Z pair was
        // present too, and readInsert later subtracts it from every point.
        if (x != null && y != null) {
            if (z != null) {
                Coordinate coord = newCoordinate(x, y, z);
                go.setBase(coord);
            } else {
                Coordinate coord = newCoordinate(x, y);
                go.setBase(coord);
            }
        }
        return go;
    }

    /**
     * @param stopOperator
     * @param gr
     * @param token
     * @return
     */
    private boolean isCloseOperator(List<TokenReader.Operator> stopOperator, Group gr, Token token) {
        // A null group or null token in an operator matches anything. For example, the (START,
        // null) operator added by readEntity matches every START pair, whatever its token.
        for (TokenReader.Operator operator : stopOperator) {
            if (((gr == operator.getGroup() || operator.getGroup() == null))
                    && (token == operator.getToken() || operator.getToken() == null)) {
                return true;
            }
        }
        return false;

    }

    /**
     * @param token
     * @param stopOperator
     * @return
     */
    public GObject readEntity(Token token, List<TokenReader.Operator> stopOperator) throws ImportException {
        // The cursor must be on the entity's START pair. For any other group, null is returned
        // without consuming anything.
        Group gr = reader.getGroup();
        boolean skipRead = false;
        if (gr != Group.START) {
            return null;
        }
        GPrimitive<?> gp = null;
        // A copy of the stop list with a wildcard START is made so that readPolyLine stops its
        // header at the first START pair, normally the first VERTEX.
        List<TokenReader.Operator> newStoperator = new ArrayList<>(stopOperator);
        newStoperator.add(new TokenReader.Operator(Group.START, null));
        GObject go = new GObject();
        switch (token) {
            case LINE:
                gp = readLine();
                break;
            case POINT:
                gp = readPoint();
                break;
            case POLYLINE:
                gp = readPolyLine(newStoperator);
                break;
            case SOLID:
                gp = readTraceSolid(true);
                break;
            case TRACE:
                gp = readTraceSolid(false);
                break;
            case CIRCLE:
                gp = readCircleArc(false);
                break;
            case ARC:
                gp = readCircleArc(true);
                break;
            case INSERT:
                // INSERT replaces the prepared GObject with the one built by readInsert, which is
                // null when the block name is missing or unknown.
                go = readInsert();
                break;
            case ATTDEF:
                // not implemented
                GroupCollector collector = new GroupCollector();
                // ATTDEF values are read into a collector that is then dropped. The entity's pairs
                // are consumed and the method returns null.
                collectValues(collector);
                break;
            case TEXT:
                gp = readText();
                break;
            default:
                skipRead = true;
                break;
        }

        // Unsupported entity types are consumed up to the next START or VAR_NAME pair and give
        // null without a log entry here. readEntities logs the pair after them.
        if (skipRead) {
            skipEntity();
            return null;
        }
        // For INSERT the object from readInsert is returned as is. For other types, a missing
        // primitive is logged unless the type is ATTDEF.
        skipRead = token != Token.INSERT;
        if (skipRead) {
            if (gp == null) {
                skipRead = (token != Token.ATTDEF);
            } else {
                skipRead = false;
                GraphicObject goNew = new GraphicObject();
                GPrimitive<GraphicPrimitive> mainPrimitive = (GPrimitive<GraphicPrimitive>) gp;
                // A holder without a primitive, such as a POLYLINE without the vertices-follow
                // flag, is logged and gives null.
                if (mainPrimitive.getGp() == null) {
                    skipRead = true;
                } else {
                    // A successful primitive is wrapped in a new GraphicObject holding it as the
                    // only contour, and the GObject also receives the holder itself.
                    goNew.addContour(mainPrimitive.getGp());
                    go.setEntityValues(gp);
                    go.setGo(goNew);
                }
            }
        }
        if (skipRead) {
            skipTokenGroupError(gr, token);
            return null;
        }
        // Only here does an ATTDEF, after passing the checks above, become null instead of an
        // object.
        return token == Token.ATTDEF ? null : go;
    }

    /**
     * @return
     */
    private GPrimitive<GPText> readText() throws ImportException {
        // Text pairs are collected up to the next START or VAR_NAME pair, which is stepped back
        // over. Pairs not in the switch are ignored without a warning.
        double defW = 1.0;
        Double defHeight = null;
        String defStyleName = "STANDARD";

        Double x = null, y = null, x1 = null, y1 = null;
        String text = null;
        String style = null;
        int main = 0;
        /*Выравнивание*/
        Integer horAligment = 0;
        boolean endCircle = false;
        double angle = 0;
        double oblAngle = 0;
        double attrW = defW;
        GPrimitive<GPText> gp = new GPrimitive<>();
        while (!endCircle) {
            reader.nextRead();
            Group gr = reader.getGroup();
            if (readCommonObjectEntityData(gp)) {
                /* skip */
            } else {
                switch (gr) {
                    case X:
                        x = reader.getDouble();
                        break;
                    case Y:
                        y = reader.getDouble();
                        break;
                    case X1:
                        x1 = reader.getDouble();
                        break;
                    case Y1:
                        y1 = reader.getDouble();
                        break;
                    case DOUBLE:
                        defHeight = reader.getDouble();
                        break;
                    case DOUBLE1:
                        attrW = reader.getDouble();
                        break;
                    case ANGLE:
                        angle = reader.getDouble();
                        break;
                    case GRAPHIC_PRIMITIVE:
                        text = reader.getString();
                        break;
                    case ANGLE1:
                        oblAngle = reader.getDouble();
                        break;
                    case FONT_TYPE_NAME:
                        style = reader.getString();
                        break;
                    case INTEGER2:
                        main = reader.getInteger();
                        break;
                    case VAR_NAME:
                    case START:
                        endCircle = true;
                        reader.unread();
                        break;
                    default:
                        break;
                }
            }
        }
        // X, Y, height and the text value are required. The first one missing throws with its
        // group code as the expected word.
        if (x == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.X.getCode()));
        }
        if (y == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.Y.getCode()));
        }
        if (defHeight == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.DOUBLE.getCode()));
        }
        if (text == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.GRAPHIC_PRIMITIVE.getCode()));
        }
        GPText gpText = new GPText();
        TextSettings set = new TextSettings();
        gpText.setSettings(set);
        set.setLinear(false);
        set.setAngle(angle);
        gpText.setText(text);
        gpText.addPoint(newCoordinate(x, y));
        // Only horizontal alignment values 1 and 2 are passed through. Every other value,
        // including 0 and values such as 4, becomes 0.
        switch (main) {
            case 1:
                horAligment = 1;
                break;
            case 2:
                horAligment = 2;
                break;
            default:
                horAligment = 0;
                break;
        }
        set.setTextHAligment(horAligment);

        gp.setGp(gpText);
        return gp;
    }

    /**
     * Соберает значения до следующего объекта.
     *
     * @param collector
     * @throws ImportException
     */
    private void collectValues(GroupCollector collector) throws ImportException {
        // Every pair up to the next VAR_NAME or START is recorded with its group. The ending pair
        // is stepped back over for the caller.
        Group gr;
        boolean endObject = false;
        while (!endObject) {
            reader.nextRead();
            gr = reader.getGroup();
            switch (gr) {
                case VAR_NAME:
                case START:
                    endObject = true;
                    reader.unread();
                    break;
                default:
                    collector.addValue(gr, reader.getObject());
            }
        }
    }

    /**
     * @return
     */
    private GObject readInsert() throws ImportException {
        // Missing pairs fall back to insertion point 0,0, rotation 0 and scale 1, so a bare INSERT
        // places the block with only its base point offset removed.
        GObject go = new GObject();
        boolean endObject = false;
        String name = null;
        double x = 0, y = 0, rot = 0, scaleX = 1, scaleY = 1, scaleZ = 1;
        int attrc = 0;
        double skew = 1;
        while (!endObject) {
            reader.nextRead();
            Group gr = reader.getGroup();
            if (readCommonObjectEntityData(go)) {
                /* skip */
            } else {
                switch (gr) {
                    case NAME:
                        name = reader.getString();
                        break;
                    case X:
                        x = reader.getDouble();
                        break;
                    case Y:
                        y = reader.getDouble();
                        break;
                    case DOUBLE1:
                        scaleX = reader.getDouble();
                        break;
                    case DOUBLE2:
                        scaleY = reader.getDouble();
                        break;
                    case DOUBLE4:
                        scaleZ = reader.getDouble();
                        break;
                    case ANGLE:
                        rot = reader.getDouble();
                        break;
                    case INTEGER1:
                        skew = reader.getInteger();
                        break;
                    case INTEGER:
                        // The INTEGER value is read and dropped.
                        reader.getInteger();
                        break;
                    case GRAPHIC_PRIMITIVES:
                        // признак наличия атрибутов после вставки
                        attrc = reader.getInteger();
                        break;
                    case DOUBLE5:
                        skew = reader.getDouble();
                        break;
                    case VAR_NAME:
                    case START:
                        endObject = true;
                        reader.unread();
                        break;
                    default:
                        break;
                }
            }
        }
        // With no block name, or a name not yet stored in gos, the INSERT's pairs are consumed and
        // null is returned. A BLOCKS section later in the file cannot serve it.
        if (name == null) {
            return null;
        }
        GObject newObject = getGObjectByName(name);
        if (newObject == null) {
            return null;
        }
        if (attrc != 0) {
            List<GroupCollector> collectors = new ArrayList<>();
            // Each START pair other than SEQEND opens one attribute, and collectValues reads its
            // pairs up to the next START. The loop ends on SEQEND or on a pair that is not START.
            reader.nextRead();
            Group gr = reader.getGroup();
            while (gr == Group.START && reader.getToken() != Token.SEQEND) {
                GroupCollector collector = new GroupCollector();
                collectValues(collector);
                collectors.add(collector);
                reader.nextRead();
                gr = reader.getGroup();
            }

            gr = reader.getGroup();
            // The pair that ended the loop, SEQEND included, is stepped back over when it is START
            // or VAR_NAME, so the entity loop reads it next.
            if (gr == Group.START || gr == Group.VAR_NAME) {
                reader.unread();
            }
            // поддержку ротации не вводим
            for (GroupCollector coll : collectors) {
                x = coll.getDouble(Group.X);
                y = coll.getDouble(Group.Y);
            }
        }
        // The transform is applied to the result of clone and not to the stored block object,
        // which later INSERTs also use.
        GraphicObject goNew = newObject.getGo().clone();
        // AffineTransform.concatenate applies the transform added last to points first, so points
        // are moved off the block's base point, scaled, rotated, then moved to the insert point.
        // Example with no offsets: a point at (1, 0) with scale 2 and rotation 90 degrees becomes
        // (2, 0) and then (0, 2).
        AffineTransform transform = new AffineTransform();
        // Each part is added only when it differs from its default (offset 0, rotation 0, scale
        // 1), so an INSERT without those groups of a block based at 0 is left in place.
        if (x != 0 || y != 0) {
            // The translation swaps its offsets like the coordinates it moves, because block
            // points were already swapped by newCoordinate. With swapCoords, x 5 and y 2 give a
            // translation of 2 along X and 5 along Y.
            transform.concatenate(swapCoords ? AffineTransform.getTranslateInstance(y, x) : AffineTransform.getTranslateInstance(x, y));
        }
        if (rot != 0) {
            // The rotation value is in degrees and is converted to radians for the transform.
            transform.concatenate(AffineTransform.getRotateInstance(Math.toRadians(rot)));
        }
        if (scaleX != 1 || scaleY != 1) {
            // Scale factors are swapped for the same reason as the offsets. scaleZ is read but
            // plays no part here.
            transform.concatenate(swapCoords ? AffineTransform.getScaleInstance(scaleY, scaleX) : AffineTransform.getScaleInstance(scaleX, scaleY));
        }
        Coordinate base = newObject.getBase();
        if (base != null && (base.getX() != 0 || base.getY() != 0)) {
            // The base point was built through newCoordinate, so it is already in swapped order
            // and is used as it stands. Only its X and Y are applied.
            transform.concatenate(AffineTransform.getTranslateInstance(-base.getX(), -base.getY()));
        }
        // moveAffine is called only when some part was added, so an INSERT with defaults of a
        // block based at the origin returns the clone untouched.
        if (!transform.isIdentity()) {
            goNew.moveAffine(transform);
        }
        go.setGo(goNew);
        return go;
    }

    /**
     * @param name
     * @return
     */
    private @Nullable
    GObject getGObjectByName(String name) {
        // Looks up blocks stored by addBlock. The result is null for a name no block has used so
        // far.
        return getGos().get(name);
    }

    /**
     * Чтение dxf дуги или окружности.
     *
     * @param isArc является ли дугой?
     * @return
     * @throws ImportException ошибка построения объектов.
     */
    private GPrimitive<?> readCircleArc(boolean isArc) throws ImportException {
        // Center X/Y, radius (DOUBLE), start angle (ANGLE) and end angle (ANGLE1) are collected up
        // to the next START or VAR_NAME pair, which is stepped back over.
        Double a3 = null, a2 = null, r = null, x = null, y = null;
        boolean endCircle = false;
        GPrimitive<GraphicPrimitive> gp = new GPrimitive<>();
        while (!endCircle) {
            reader.nextRead();
            Group gr = reader.getGroup();
            if (readCommonObjectEntityData(gp)) {
                /* skip */
            } else {
                switch (gr) {
                    case X:
                        x = reader.getDouble();
                        break;
                    case Y:
                        y = reader.getDouble();
                        break;
                    case DOUBLE:
                        r = reader.getDouble();
                        break;
                    case ANGLE:
                        a2 = reader.getDouble();
                        break;
                    case VAR_NAME:
                    case START:
                        endCircle = true;
                        reader.unread();
                        break;
                    case ANGLE1:
                        a3 = reader.getDouble();
                        break;
                    default:
                        break;
                }
            }
        }
        if (x == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.X.getCode()));
        }
        if (y == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.Y.getCode()));
        }
        if (r == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.DOUBLE.getCode()));
        }
        // An arc needs both angles and throws on the first one missing. A circle has any angles
        // read from the file cleared before approximation.
        if (isArc) {
            if (a2 == null) {
                throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.ANGLE.getCode()));
            }
            if (a3 == null) {
                throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.ANGLE1.getCode()));
            }
        } else {
            // для окружности углы не передаются
            a2 = null;
            a3 = null;
        }
        Coordinate coords = newCoordinate(x, y);
        // approximateCircle receives the center, radius, the APROXIMATE_LEN constant and the two
        // angles, which are null for a circle. Its result becomes the primitive.
        gp.setGp(GraphicMath.getInstance().approximateCircle(coords, r, APROXIMATE_LEN, a2, a3));
        return gp;
    }

    /**
     * @return
     */
    private GPrimitive<GraphicPrimitive> readTraceSolid(boolean isPoligon) throws ImportException {
        // SOLID is built as a polygon and TRACE as a line string. Both need all four corners.
        GPrimitive<GraphicPrimitive> gp = new GPrimitive<>();
        if (isPoligon) {
            gp.setGp(new GPPolygon());
        } else {
            gp.setGp(new GPLineString());
        }

        Double x = null, y = null;
        Double x1 = null, y1 = null;
        Double x2 = null, y2 = null;
        Double x3 = null, y3 = null;
        boolean endEntity = false;
        while (!endEntity) {
            reader.nextRead();
            Group gr = reader.getGroup();
            if (readCommonObjectEntityData(gp)) {
                /* skip */
            } else {
                switch (gr) {
                    case X:
                        x = reader.getDouble();
                        break;
                    case Y:
                        y = reader.getDouble();
                        break;
                    case X1:
                        x1 = reader.getDouble();
                        break;
                    case Y1:
                        y1 = reader.getDouble();
                        break;
                    case X2:
                        x2 = reader.getDouble();
                        break;
                    case Y2:
                        y2 = reader.getDouble();
                        break;
                    case X3:
                        x3 = reader.getDouble();
                        break;
                    case Y3:
                        y3 = reader.getDouble();
                        break;
                    case VAR_NAME:
                    case START:
                        endEntity = true;
                        reader.unread();
                        break;
                    default:
                        break;
                }
            }
        }

        // Corners are checked in file order, and the first missing X or Y throws with that group's
        // code.
        if (x == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.X.getCode()));
        }
        if (y == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.Y.getCode()));
        }
        if (x1 == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.X1.getCode()));
        }
        if (y1 == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.Y1.getCode()));
        }
        if (x2 == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.X2.getCode()));
        }
        if (y2 == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.Y2.getCode()));
        }
        if (x3 == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.X3.getCode()));
        }
        if (y3 == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.Y3.getCode()));
        }

        gp.setGp(isPoligon ? new GPPolygon() : new GPLineString());
        // Corners are added in group order 10, 11, 12, 13, for example (0,0), (1,0), (1,1), (0,1)
        // gives a square traced in that order.
        gp.getGp().addPoint(newCoordinate(x, y));
        gp.getGp().addPoint(newCoordinate(x1, y1));
        gp.getGp().addPoint(newCoordinate(x2, y2));
        gp.getGp().addPoint(newCoordinate(x3, y3));
        return gp;
    }

    /**
     * Пропуск не известной сущности. игнорирует до следуещей сущности.
     *
     * @throws ImportException Есди достигли конна файла.
     */
    private void skipEntity() throws ImportException {
        // Pairs are consumed up to the next START or VAR_NAME, which is stepped back over. A null
        // group is treated as end of input.
        boolean skipEnd = false;
        while (!skipEnd) {
            reader.nextRead();
            Group gr = reader.getGroup();
            if (gr == null) {
                // This EofImportException passes up through readSection to readAllFile, which ends
                // reading quietly.
                throw new EofImportException(ImportExportErrors.IMPORT_ERROR);
            }
            switch (gr) {
                case VAR_NAME:
                case START:
                    skipEnd = true;
                    reader.unread();
                    break;
            }
        }
    }

    /**
     * @return
     */
    private GPrimitive<GraphicPrimitive> readPolyLine(List<TokenReader.Operator> stopRead) throws ImportException {
        // The header gives default start and end widths (DOUBLE, DOUBLE1), the flags, and whether
        // vertices follow. Point and other integer groups of the header are read past.
        GPrimitive<GraphicPrimitive> gp = new GPrimitive<>();
        boolean endEntity = false;
        Double startw = null;
        Double endw = null;
        boolean isVertexes = false;

        Integer entityFlags = null;
        while (!endEntity) {
            reader.nextRead();
            Group gr = reader.getGroup();
            boolean unread = false;
            if (readCommonObjectEntityData(gp)) {
                /* skip */
            } else {
                switch (gr) {
                    case DOUBLE:
                        startw = reader.getDouble();
                        break;
                    case DOUBLE1:
                        endw = reader.getDouble();
                        break;
                    case X:
                    case Y:
                    case Z:
                    case INTEGER1:
                    case INTEGER2:
                    case INTEGER3:
                    case INTEGER4:
                    case INTEGER5:
                        break;
                    case INTEGER:
                        entityFlags = reader.getInteger();
                        break;
                    case GRAPHIC_PRIMITIVES:
                        isVertexes = true;
                        break;
                    default:
                        // The stop list contains the wildcard START added by readEntity, so the
                        // first START pair, usually a VERTEX, ends the header and is stepped back
                        // over.
                        if (isCloseOperator(stopRead, gr, reader.getToken())) {
                            endEntity = true;
                            unread = true;
                        } else {
                            skipTokenGroupError();
                        }
                }
            }
            if (unread) {
                reader.unread();
            }
        }
        // Without the vertices-follow flag the holder has no primitive, and readEntity logs and
        // drops the entity.
        if (!isVertexes) {
            return gp;
        }
        if (entityFlags == null) {
            entityFlags = 0;
        }
        // Bit 0 of the flags marks a closed polyline. For example, flags 1 or 9 give a polygon,
        // while 0 or 8 give a line string.
        if ((entityFlags & 0b1) != 0) {
            gp.setGp(new GPPolygon());
        } else {
            gp.setGp(new GPLineString());
        }

        reader.unread();

        boolean end = false;

        while (!end) {
            reader.nextRead();
            Group gr = reader.getGroup();
            Token token;
            boolean skipRead = false;
            if (gr != Group.START) {
                skipRead = true;
            } else {
                token = reader.getToken();
                if (token == Token.VERTEX) {
                    // Each vertex takes the header widths when it has none of its own. Only its
                    // coordinate is added to the primitive.
                    Vertex vertex = readVertex();
                    if (vertex.getStartWidth() == null) {
                        vertex.setStartWidth(startw);
                    }
                    if (vertex.getEndWidth() == null) {
                        vertex.setEndWidth(endw);
                    }
                    gp.getGp().addPoint(vertex.getCoord());
                } else if (token == Token.SEQEND) {
                    // SEQEND is consumed here and ends the vertex list.
                    end = true;
                } else {
                    skipRead = true;
                }
            }

            // Any other pair ends the list and is stepped back over for the entity loop.
            if (skipRead) {
                reader.unread();
                end = true;
            }
        }
        return gp;
    }

    /**
     * @return
     */
    @SuppressWarnings("OverlyComplexMethod")
    private Vertex readVertex() throws ImportException {
        // Vertex pairs are read up to the next START pair, which is stepped back over. Unknown
        // groups are logged but do not end the vertex.
        Vertex vertex = new Vertex();
        boolean endEntit = false;
        Double x = null, y = null;
        Integer entityFlags = null;
        while (!endEntit) {
            reader.nextRead();
            if (readCommonObjectEntityData(vertex)) {
                /* skip */
            } else {
                Group gr = reader.getGroup();
                switch (gr) {
                    case X:
                        x = reader.getDouble();
                        break;
                    case Y:
                        y = reader.getDouble();
                        break;
                    case Z:
                        break;
                    case DOUBLE:
                        vertex.setStartWidth(reader.getDouble());
                        break;
                    case DOUBLE1:
                        vertex.setEndWidth(reader.getDouble());
                        break;
                    case DOUBLE2:
                        vertex.setCurvature(reader.getDouble());
                        break;
                    case STRING2:
                        break;
                    case INTEGER:
                        // The vertex flags are read but not used when building the coordinate.
                        entityFlags = reader.getInteger();
                        break;
                    case ANGLE:
                        vertex.setAngle(reader.getDouble());
                        break;
                    case START:
                        endEntit = true;
                        reader.unread();
                        break;
                    default:
                        skipTokenGroupError();
                }
            }
        }
        // TODO учитывать flags.
        vertex.setCoord(newCoordinate(x, y));
        return vertex;
    }

    /**
     * @return
     */
    private GPrimitive<GPPoints> readPoint() throws ImportException {
        // Only X and Y are kept. Other pairs up to the next START or VAR_NAME are ignored, and
        // both values are required.
        Double x = null, y = null;
        GPrimitive<GPPoints> gp = new GPrimitive<>();
        boolean endLine = false;
        while (!endLine) {
            reader.nextRead();
            Group gr = reader.getGroup();
            if (readCommonObjectEntityData(gp)) {
                /* skip */
            } else {
                switch (gr) {
                    case X:
                        x = reader.getDouble();
                        break;
                    case Y:
                        y = reader.getDouble();
                        break;
                    case START:
                    case VAR_NAME:
                        endLine = true;
                        reader.unread();
                        break;
                    default:
                        break;
                }
            }
        }

        if (x == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.X.getCode()));
        }
        if (y == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.Y.getCode()));
        }

        gp.setGp(new GPPoints());
        gp.getGp().addPoint(newCoordinate(x, y));
        return gp;
    }

    /**
     * @return
     */
    private GPrimitive<GPLineString> readLine() throws ImportException {
        // Start point X/Y and end point X1/Y1 are all required. The line always has exactly these
        // two points, in that order.
        Double x = null, y = null, x1 = null, y1 = null;
        GPrimitive<GPLineString> gp = new GPrimitive<>();
        boolean endLine = false;
        while (!endLine) {
            reader.nextRead();
            Group gr = reader.getGroup();
            if (readCommonObjectEntityData(gp)) {
                /* skip */
            } else {
                switch (gr) {
                    case X:
                        x = reader.getDouble();
                        break;
                    case Y:
                        y = reader.getDouble();
                        break;
                    case X1:
                        x1 = reader.getDouble();
                        break;
                    case Y1:
                        y1 = reader.getDouble();
                        break;
                    case START:
                    case VAR_NAME:
                        endLine = true;
                        reader.unread();
                        break;
                    default:
                        break;
                }
            }
        }

        if (x == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.X.getCode()));
        }
        if (y == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.Y.getCode()));
        }
        if (x1 == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.X1.getCode()));
        }
        if (y1 == null) {
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, String.valueOf(Group.Y1.getCode()));
        }

        gp.setGp(new GPLineString());
        gp.getGp().addPoint(newCoordinate(x, y));
        gp.getGp().addPoint(newCoordinate(x1, y1));
        return gp;
    }

    /**
     * Создание координаты; при swapCoords X и Y меняются местами.
     *
     * @param c1
     * @return
     */
    private Coordinate newCoordinate(double... c1) {
        // With swapping on, X and Y trade places and later axes stay put. For example, (3, 7)
        // gives (7, 3), and (3, 7, 2) gives (7, 3, 2).
        if (swapCoords) {
            if (c1.length == 2) {
                return CoordinateFactory.newSimpleCoordinate(new double[]{c1[1], c1[0]});
            } else if (c1.length == 3) {
                return CoordinateFactory.newSimpleCoordinate(new double[]{c1[1], c1[0], c1[2]});
            }
            // Arrays longer than three are copied axis by axis, with the first two swapped.
            SimpleCoordinate c = CoordinateFactory.newSimpleCoordinate(c1.length);
            c.setX(c1[1]);
            c.setY(c1[0]);
            for (int i = 2; i < c1.length; i++) {
                c.set(i, c1[i]);
            }
            return c;
        }
        // Without swapping, the input array is handed to the factory as it is.
        return CoordinateFactory.newSimpleCoordinate(c1);
    }

    /**
     * @param entity
     */
    private boolean readCommonTableEntityData(TableEntity entity) {
        // Handles the NAME and INTEGER flag pairs shared by table entries. True means the pair was
        // used and the caller should not look at it again.
        Group gr = reader.getGroup();
        boolean skipRead = false;
        /* Common TableEntityData */
        if (gr == Group.NAME) {
            entity.setName(reader.getString());
        } else if (gr == Group.INTEGER) {
            entity.setFlags(reader.getInteger());
        } else {
            skipRead = true;
        }
        return !skipRead;
    }

    /**
     * @param entity
     */
    private boolean readCommonObjectEntityData(ObjectEntity entity) {
        // Handles the pairs shared by all entities and blocks. True tells the caller the pair is
        // used, and it is checked before each entity's own switch.
        Group gr = reader.getGroup();
        boolean skipRead = false;
        /* Common EntityData */
        switch (gr) {
            // STRING2 pairs are accepted and dropped, so no entity reader ever logs them.
            case STRING2:
                break;
            case LAYER_NAME:
                String name = reader.getString();
                // Layer and line type names resolve only against tables read earlier. Without the
                // table, nothing is set on the entity.
                if (layerTable != null) {
                    entity.setLayer(layerTable.get(name));
                }
                break;
            case LINE_TYPE_NAME:
                name = reader.getString();
                if (lineTypeTable != null) {
                    entity.setLineType(lineTypeTable.get(name));
                }
                break;
            case GRAPHIC_PRIMITIVE_UP:
                entity.setElevation(reader.getDouble());
                break;
            case GRAPHIC_PRIMITIVE_TABLE:
                entity.setThickness(reader.getDouble());
                break;
            case COLOR:
                entity.setColorNumber(reader.getInteger());
                break;
            case X_EXTRUSION_DIRECTION:
                // Only the X and Y parts of the extrusion direction are read. Any Z part is left
                // to the caller's switch.
                entity.getExtrusionDirection().setX(reader.getDouble());
                break;
            case Y_EXTRUSION_DIRECTION:
                entity.getExtrusionDirection().setY(reader.getDouble());
                break;
            default:
                skipRead = true;
        }
        return !skipRead;
    }

    /**
     * @return logger logger
     */
    @NotNull
    private Logger getLogger() {
        // The logger is created on first use and then reused.
        if (logger == null) {
            logger = Log.getLogger(this);
        }
        return logger;
    }

    /**
     * @return resultObjects.
     */
    public List<GObject> getResultObjects() {
        // The list is created on first use. readEntities appends to this same list for every
        // ENTITIES section.
        if (resultObjects == null) {
            resultObjects = new ArrayList<>();
        }
        return resultObjects;
    }

    /**
     * Доп обхекты, т.е. из блоков.
     *
     * @return gos.
     */
    public Map<String, GObject> getGos() {
        // The map is created on first use. readBlocks fills it and readInsert reads from it, so a
        // BLOCKS section must come before the INSERTs that use it.
        if (gos == null) {
            gos = new HashMapString();
        }
        return gos;
    }

    /**
     * Пропуск токена.
     */
    public void skipTokenGroupError() {
        // Logs the reader's current pair, taking both its group and token from the reader.
        skipTokenGroupError(null, null);
    }

    /**
     * Skip группы - записывает в лог.
     *
     * @param gr
     * @param t
     */
    private void skipTokenGroupError(@Nullable Group gr, @Nullable Token t) {
        skipTokenGroupError(gr, t, null);
    }

    /**
     * Пропуск группы.
     *
     * @param gr
     * @param t
     * @param value
     */
    private void skipTokenGroupError(@Nullable Group gr, @Nullable Token t, Object value) {
        // Passing neither group nor token means the reader's current pair is described.
        if (gr == null && t == null) {
            gr = reader.getGroup();
            t = reader.getToken();
        }
        // The builder is reused between calls and cleared in the finally block, so each warning
        // holds only one pair.
        if (sbSkip == null) {
            sbSkip = new StringBuilder(30);
        }
        try {
            sbSkip.append("line: ").append(reader.getLine()).append(" Skip");
            if (gr != null) {
                sbSkip.append(" group: ").append(gr.getCode());
            }
            // With a token the token name is written. Otherwise the pair's value is written, for
            // example "line: 57 Skip group: 8 value: A" for a group with code 8 and value A.
            if (t != null) {
                sbSkip.append(" token: ").append(t.toString());
            } else {
                if (value == null) {
                    value = reader.getObject();
                }
                sbSkip.append(" value: ").append(value);
            }
            String string = sbSkip.toString();
            getLogger().warning(string);
        } finally {
            sbSkip.setLength(0);
        }
    }

    /**
     * Пропуск свойства.
     * выполняется, если ненададеся распарсить свойство.
     *
     * @param atr
     */
    private void skipProperty(String atr) throws ImportException {
        // The warning names the variable. The loop then consumes its values up to the next
        // VAR_NAME or START and steps back over that pair so that readHeader reads it next.
        StringBuilder buffer = new StringBuilder(20).append("line: ").append(reader.getLine()).append(" Skip property ").append(atr);
        getLogger().warning(buffer.toString());
        boolean skip = true;
        while (skip) {
            reader.nextRead();
            Group gr = reader.getGroup();
            if (gr == Group.VAR_NAME || gr == Group.START) {
                skip = false;
            }
        }
        reader.unread();
    }

}

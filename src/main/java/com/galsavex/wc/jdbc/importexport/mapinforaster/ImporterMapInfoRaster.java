/*
 * Reads MapInfo raster .tab tables, one per call to next. Each table becomes a single graphic
 * object holding one image, plus a one-field row with the image's file name. The constructor
 * builds the state machine once. Each call to next opens the next table name through the input
 * factory, resets the collected values, and runs the machine over the token reader; its actions
 * store the file name and collect the control-point coordinates. The four image corners come from
 * the bounding rectangle of the world coordinates.
 */
package com.galsavex.wc.jdbc.importexport.mapinforaster;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.jdbc.importexport.AbstractImporter;
import com.galsavex.wc.jdbc.importexport.ImportCursorException;
import com.galsavex.wc.jdbc.importexport.ImportException;
import com.galsavex.wc.jdbc.importexport.ImportExportErrors;
import com.galsavex.wc.jdbc.importexport.InputFactory;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.util.statemachine.Action;
import com.galsavex.wc.util.statemachine.FinalStateMachine;
import com.galsavex.wc.util.statemachine.Scaner;
import com.galsavex.wc.util.statemachine.ScanerFSM;
import com.galsavex.wc.util.statemachine.StateMachineException;
import com.galsavex.wc.util.statemachine.action.BoundRectAction;
import com.galsavex.wc.util.statemachine.action.StopStateAction;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Создание 1 образа на 1 таблицу! 2 и более образа на таблицу не поддерживаются
 * @see MapInfoRasterFileGraphicDAO - создание списка путей в таблицу.
 */
public class ImporterMapInfoRaster extends AbstractImporter {

  /**
   * Position of the file name in the values row that next builds.
   */
  @SuppressWarnings({"WeakerAccess"})
  public static final int INDEX_FILENAME_FIELD = 0;

  private Scaner<Token> scaner;
  private ScanerFSM<State, Token> sfsm;

  private Iterator<String> names;
  private final InputFactory factory;

  /**
   * Each state except START is entered by the token of the same name; START is where every table
   * begins, and EOF stops the run.
   */
  static enum State {
    START,
    END,

    TABLE,
    VERSION,
    CHARSET,
    DEFINITION,
    FILE,
    TYPE,
    COORD,
    COORD2,
    LABEL,
    COMMA,
    COORD_SYS,
    UNITS,
    EOF
  }

  // адрес файла, записанный в таблице, становится адресом образа
  private String fileName;

  public ImporterMapInfoRaster(List<String> fnames, InputFactory factory) {
    names = fnames.iterator();
    this.factory = factory;
    initStateMachine();
  }


  private void initStateMachine() {
    FinalStateMachine<State, Token> fsm = new FinalStateMachine<State, Token>(2049);
    fsm.newStates(State.values());
    // Accepted order: optional !Table, !Version and !Charset lines in that order; then Definition
    // and File; an optional Type; then groups of two coordinate pairs and a Label, separated by
    // commas; and finally optional CoordSys and Units before the end of input.
    fsm.connect(State.START, State.TABLE, Token.TABLE);
    fsm.connect(State.START, State.VERSION, Token.VERSION);
    fsm.connect(State.START, State.CHARSET, Token.CHARSET);
    fsm.connect(State.START, State.DEFINITION, Token.DEFINITION);
    fsm.connect(State.TABLE, State.VERSION, Token.VERSION);
    fsm.connect(State.TABLE, State.CHARSET, Token.CHARSET);
    fsm.connect(State.TABLE, State.DEFINITION, Token.DEFINITION);
    fsm.connect(State.VERSION, State.CHARSET, Token.CHARSET);
    fsm.connect(State.VERSION, State.DEFINITION, Token.DEFINITION);
    fsm.connect(State.CHARSET, State.DEFINITION, Token.DEFINITION);
    fsm.connect(State.DEFINITION, State.FILE, Token.FILE);
    fsm.connect(State.FILE, State.TYPE, Token.TYPE);
    fsm.connect(State.FILE, State.COORD, Token.COORD);
    fsm.connect(State.TYPE, State.COORD, Token.COORD);
    fsm.connect(State.COORD, State.COORD2, Token.COORD);
    fsm.connect(State.COORD2, State.LABEL, Token.LABEL);
    fsm.connect(State.LABEL, State.COMMA, Token.COMMA);
    fsm.connect(State.LABEL, State.COORD_SYS, Token.COORD_SYS);
    fsm.connect(State.LABEL, State.UNITS, Token.UNITS);
    fsm.connect(State.LABEL, State.EOF, Token.EOF);
    fsm.connect(State.COORD_SYS, State.UNITS, Token.UNITS);
    fsm.connect(State.COORD_SYS, State.EOF, Token.EOF);
    fsm.connect(State.UNITS, State.EOF, Token.EOF);
    fsm.connect(State.COMMA, State.COORD, Token.COORD);

    fsm.addStateAction(State.FILE, new FileAction());
    // bound and bound2 are declared further down, but field initializers run before the
    // constructor body, so both are set when the constructor calls this method.
    fsm.addStateAction(State.COORD, bound);
    fsm.addStateAction(State.COORD2, bound2);
    fsm.addStateAction(State.EOF, new StopStateAction());
    sfsm = new ScanerFSM<State, Token>(fsm);
  }

  // мировые координаты контрольных точек
  private BoundRectAction<Token> bound = new BoundRectAction<Token>();
  // пиксельные координаты контрольных точек
  private BoundRectAction<Token> bound2 = new BoundRectAction<Token>();

  // описание полей всегда одинаково
  @Override
  protected void readHeader() {
    fields = Arrays.asList("Название файла");
    types = Arrays.asList(1);
  }

  public boolean next() throws ImportException {
    Reader r = null;
    try {
      if (!names.hasNext()) return false;

      r = factory.getReader(names.next());
      scaner = new MapInfoRasterTokenReader(r);

      // The machine and its actions are reused for every table, so the values from the previous
      // table are cleared before each run.
      fileName = null;
      bound.clear();
      bound2.clear();
      sfsm.setScaner(scaner);
      sfsm.setState(State.START);
      sfsm.run();

      values = Arrays.asList((Object)fileName);
      GPImage image = new GPImage();

      // The image outline is taken only from the world-coordinate rectangle.
      BoundRect r1 = bound.getBound();

      addPointToImage(image, r1);

      image.setURL(fileName);
      go = new GraphicObject();
      go.addContour(image);

      return true;

    } catch (StateMachineException smex) {
      // Parse errors carry the scanner's column and line, so the failing place in the table can be
      // reported.
      throw new ImportCursorException(smex, scaner.column(), scaner.line());
    } catch (ProcedureException e) {
      throw new ImportException(ImportExportErrors.IMPORT_ERROR, e);
    } finally {
      // The reader is closed whether parsing succeeds or fails.
      if (r != null) try {
        r.close();
      } catch (IOException e) { e.printStackTrace(); }
    }

  }

  @SuppressWarnings({"RedundantArrayCreation"})
  private void addPointToImage(GPImage image, BoundRect r1) {
    double x,y;
    x = r1.getMinY();
    y = r1.getMinX();
    image.addPoint(CoordinateFactory.newSimpleCoordinate(new double[] {x, y}));

    x = r1.getMinY();
    y = r1.getMaxX();
    image.addPoint(CoordinateFactory.newSimpleCoordinate(new double[] {x, y}));
    x = r1.getMaxY();
    y = r1.getMaxX();
    image.addPoint(CoordinateFactory.newSimpleCoordinate(new double[] {x, y}));
    x = r1.getMaxY();
    y = r1.getMinX();
    image.addPoint(CoordinateFactory.newSimpleCoordinate(new double[] {x, y}));
  }

  @Override
  public void close() throws ImportException {
  }

  private class FileAction implements Action<Token> {
    public boolean action(Token stateIndex, Object data) throws StateMachineException {
      // A File keyword with no value fails with code 2044, so the file name is not left null.
      if (data == null) throw new StateMachineException(2044);
      fileName = data.toString();
      return true;
    }
  }
}

/*
 * Turns the text of a MapInfo raster table into tokens for the importer's state machine, one token
 * per nextData call. nextData skips spaces, records where the token starts, reads a word, and
 * hands it to readToken. readToken maps the word to a Token and also reads that keyword's argument
 * into value, so the state machine gets each keyword with its data. line and column keep the start
 * of the last token, for error positions.
 */
package com.galsavex.wc.jdbc.importexport.mapinforaster;

import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.jdbc.importexport.ImportExportErrors;
import com.galsavex.wc.jdbc.importexport.RollbackTokenReader;
import com.galsavex.wc.util.CursorReader;
import com.galsavex.wc.util.DataReader;
import com.galsavex.wc.util.statemachine.StateMachineException;

import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.Nullable;

/**
 * The keyword constants compared in readToken come from the implemented MapInfoRasterConsts.
 */
public class MapInfoRasterTokenReader extends RollbackTokenReader<Token> implements MapInfoRasterConsts {

  /**
   * Quoted strings are delimited by a double quote on both sides.
   */
  private static DataReader.CharTest QUOTE_STRING_TEST = DataReader.getQuoteStringTest('\"', '\"');


  private CursorReader creader;
  private DataReader reader;
  protected StringBuilder sb = new StringBuilder(50);
  private int line;
  private int column;

  public MapInfoRasterTokenReader(Reader reader) {
    // Token.EOF goes to the base class, which takes it as the end-of-data token.
    super(Token.EOF);
    creader = new CursorReader(reader);
    this.reader = new DataReader(creader);
  }

  /**
   * The token is cleared first. An IOException is only printed, which leaves the token null.
   */
  public void nextData() throws StateMachineException {
    setCurToken(null, null);
    try {
      reader.readSpace();
      // The position is taken after skipping spaces, so it marks the start of the token.
      column = creader.getCol();
      line = creader.getRow();
      String word;
      char c = reader.readChar();
      // End of input is checked only after a character is read, so trailing spaces before the end
      // still give the EOF token.
      if (reader.isEof()) {
        setEof();
        return;
      }
      // '!' is read separately and put back in front, so "!Table" matches the constants that
      // include it. '(' and ',' are one-character words. Anything else is put back and read as a
      // whole word.
      if(c == '!') {
        word = '!' + reader.readWord();
      } else if(c == '(') {
        word = String.valueOf(c);
      } else if(c == ',') {
        word = String.valueOf(c);
      } else {
        reader.unreadChar(c);
        word = reader.readWord();
      }

      readToken(word);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void readToken(String word) throws IOException, StateMachineException {
    // Every keyword is matched ignoring case, so "!table" and "!Table" give the same token.
    if (TABLE.equalsIgnoreCase(word)) {
      token = Token.TABLE;
    }  else if (VERSION.equalsIgnoreCase(word)) {
      token = Token.VERSION;
      reader.readSpace();
      // The version must be an integer: "!version 300" gives the value "300".
      Integer version = reader.readInteger();
      if(version == null) throw new StateMachineException(ImportExportErrors.EXPECTED_INTEGER);
      value = String.valueOf(version);
    } else if (CHARSET.equalsIgnoreCase(word)) {
      token = Token.CHARSET;
      reader.readSpace();
      // Charset and CoordSys take the rest of the line, so in "CoordSys NonEarth Units "m"" the
      // value is everything after CoordSys.
      String Charset = reader.readLine();
      if (Charset == null) throw new StateMachineException(2044);
      value = String.valueOf(Charset.trim());
    } else if (DEFINITION.equalsIgnoreCase(word)) {
      token = Token.DEFINITION;
      reader.readSpace();
      // Definition takes the single following word, for example "Table".
      String defs = reader.readWord();
      if (defs == null) throw new StateMachineException(ImportExportErrors.EXPECTED_WORD, "TABLE");
      value = String.valueOf(defs.trim());
    } else if (FILE.equalsIgnoreCase(word)) {

      token = Token.FILE;
      reader.readSpace();
      // File, Type, Label and Units all need a quoted string, and the value is its text without
      // the quotes.
      String file = readQuoteString();
      if(file == null) throw new StateMachineException(ImportExportErrors.EXPECTED_QUOTE_STRING);
      value = String.valueOf(file.trim());

    } else if (TYPE.equalsIgnoreCase(word)) {

      token = Token.TYPE;
      reader.readSpace();
      String thetype = readQuoteString();
      if(thetype == null) throw new StateMachineException(ImportExportErrors.EXPECTED_QUOTE_STRING);
      value = String.valueOf(thetype.trim());

    } else if (LABEL.equalsIgnoreCase(word)) {

      token = Token.LABEL;
      reader.readSpace();
      String label = readQuoteString();
      if(label == null) throw new StateMachineException(ImportExportErrors.EXPECTED_QUOTE_STRING);
      value = String.valueOf(label.trim());

    }   else if (COMMA.equalsIgnoreCase(word)) {

      token = Token.COMMA;
      // A COMMA token carries no value.
      value = null;

    }   else if (COORD_SYS.equalsIgnoreCase(word)) {

      token = Token.COORD_SYS;
      reader.readSpace();
      String coord = reader.readLine();
      if (coord == null) throw new StateMachineException(2044);
      value = String.valueOf(coord.trim());

    }  else if (UNITS.equalsIgnoreCase(word)) {

      token = Token.UNITS;
      reader.readSpace();
      String units = readQuoteString();
      if(units == null) throw new StateMachineException(ImportExportErrors.EXPECTED_QUOTE_STRING);
      value = String.valueOf(units.trim());

    }   else if ("(".equalsIgnoreCase(word)) {
      // "(x,y)" becomes a coordinate in the order written. Spaces are allowed around each part.
      token = Token.COORD;
      reader.readSpace();
      Double x = reader.readDouble();
      if (x == null) throw new StateMachineException(ImportExportErrors.EXPECTED_POINT);
      reader.readSpace();
      char comma = reader.readChar();
      // Any character other than ',' between the numbers fails, and the message shows the
      // character read.
      if (comma != ',') throw new StateMachineException("read:" + comma, ImportExportErrors.EXPECTED_SYMBOL, "','");
      reader.readSpace();
      Double y = reader.readDouble();
      if (y == null) throw new StateMachineException("x=" + x, ImportExportErrors.EXPECTED_POINT);
      reader.readSpace();
      char end = reader.readChar();
      if (end != ')') throw new StateMachineException("read:" + end, ImportExportErrors.EXPECTED_SYMBOL, "')'");
      // For "(10,200)" the value is the coordinate {10, 200}, which the state machine passes to
      // the bound actions.
      value = CoordinateFactory.newSimpleCoordinate(new double[] {x, y});
      reader.readSpace();
      // необязательная запятая после пары координат
      char semicomma = reader.readChar();
      // A comma swallowed here never becomes a COMMA token.
      if(semicomma != ',') reader.unreadChar(semicomma);
    }


    else
      throw new StateMachineException(ImportExportErrors.UNEXPECTED_DATA, "word = " + word);

  }


  @Nullable
  private String readQuoteString() throws IOException {
    // The shared test is re-created if it is null.
    if (QUOTE_STRING_TEST == null) QUOTE_STRING_TEST = DataReader.getQuoteStringTest('\"', '\"');
      String commit = reader.readString(QUOTE_STRING_TEST);
      if (commit == null) return null;
      // The first and last characters, the quotes, are dropped: a read of "m" in quotes returns m.
      // A null result from readString gives null.
      return commit.substring(1, commit.length() - 1);
  }

  public String getWordByToken(Token token) {
      // The word for a token is its enum name, so Token.LABEL gives "LABEL".
      return token.name();
  }

  @Override
  public int line() {
    // This is the row where the last token started, not where reading stopped.
    return line;
  }

  @Override
  public int column() {
    return column;
  }
}

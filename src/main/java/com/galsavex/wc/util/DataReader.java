/*
 * Reads tokens from a character stream by testing each character against a CharTest predicate and
 * pushing the first rejected character back, so the next read starts at that character. The stream
 * is wrapped in a PushbackReader, which lets readNumber and callers return characters they
 * consumed but cannot use. Tests can be combined with the Or, And and Not wrappers. Some tests
 * keep state across characters, and readString resets it through clear() when it finishes. Each
 * read records its result in lastObject, and an end-of-stream flag makes every later readString
 * return null until something is unread.
 */
package com.galsavex.wc.util;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Считыватель слов.
 */
public class DataReader {
    /**
     * Treats the NUL character as space as well, which is also what readChar returns at end of
     * stream.
     */
    public static final CharTest SPACE = new CharTest() {
        public boolean test(char ch) {
            return Character.isWhitespace(ch) || (ch == 0);
        }

        public void clear() {
        }
    };

    public static final CharTest DIGIT = new CharTest() {
        public boolean test(char ch) {
            return Character.isDigit(ch);
        }

        public void clear() {
        }
    };

    /**
     * Stateful: the first character must be a letter or underscore, and later ones may also be
     * digits, so "_x9" matches fully while "9x" matches nothing. readString calls clear() after
     * each read so the next word starts fresh.
     */
    public static final CharTest WORD = new CharTest() {
        private boolean first = true;
        public boolean test(char ch) {
            if (!first && Character.isDigit(ch)) {
                return true;
            } else {
                first = false;
                return Character.isUpperCase(ch) || Character.isLowerCase(ch) || (ch == '_');
            }
        }

        public void clear() {
            first = true;
        }
    };

    public static final CharTest DOUBLE_SEPARATOR = new CharTest() {
        public boolean test(char ch) {
            return (ch == '.');
        }

        public void clear() {
        }
    };

    /**
     * The first \n or \r is accepted and remembered; after that, only a line-end character
     * different from it is accepted. So "\r\n" is consumed together, while in "\n\n" reading stops
     * after the first \n.
     */
    public static final CharTest EOL = new CharTest() {
        private Character cch = null;

        public boolean test(char ch) {
            if ((ch == '\n') || (ch == '\r')) {
                if (cch == null) {
                    cch = ch;
                    return true;
                } else {
                    return cch != ch;
                }
            } else {
                return false;
            }
        }

        public void clear() {
            cch = null;
        }
    };

    /**
     * Accepts every character; readChars uses it so that only the length limit ends the read.
     */
    public static final CharTest TRUE_TEST = new CharTest() {
        public boolean test(char ch) {
            return true;
        }

        public void clear() {
        }
    };

    /**
     * Never accepts; readString uses it as the termination test when none is given, so reading is
     * never stopped by it.
     */
    public static final CharTest FALSE_TEST = new CharTest() {
        public boolean test(char ch) {
            return false;
        }

        public void clear() {
        }
    };

    /**
     * Accepts any character that is not a line end. The EOL state it updates is reset through
     * clear() after each read.
     */
    public static final CharTest NOT_EOL = new NotCompositionCharTest(EOL);
    /**
     * Static methods can be called during static initialization, so getCharTest is usable here
     * even though it is declared further down.
     */
    public static final CharTest CHAR_MINUS = getCharTest("-");

    /**
     * Интерфейс теста символа.
     */
    public interface CharTest {
        boolean test(char ch);

        void clear();
    }

    private static class NotCompositionCharTest implements CharTest {
        private CharTest test;

        public NotCompositionCharTest(CharTest test) {
            this.test = test;
        }

        public boolean test(char ch) {
            return !test.test(ch);
        }

        public void clear() {
            test.clear();
        }
    }

    /**
     * Stops at the first accepting test, so later stateful tests are not consulted for that
     * character and their state does not change.
     */
    private static class OrCompositionCharTest implements CharTest {
        private CharTest[] tests;

        public OrCompositionCharTest(CharTest... tests) {
            this.tests = tests;
        }

        public boolean test(char ch) {
            for (CharTest test : tests) {
                if (test.test(ch)) {
                    return (true);
                }
            }
            return (false);
        }

        public void clear() {
            for (CharTest test : tests) {
                test.clear();
            }
        }
    }

    public static CharTest getOrCompositionTest(CharTest... tests) {
        return new OrCompositionCharTest(tests);
    }

    /**
     * Stops at the first rejecting test, so later tests do not see that character.
     */
    private static class AndCompositionCharTest implements CharTest {
        private CharTest[] tests;

        public AndCompositionCharTest(CharTest... tests) {
            this.tests = tests;
        }

        public boolean test(char ch) {
            for (CharTest test : tests) {
                if (!test.test(ch)) {
                    return (false);
                }
            }
            return (true);
        }

        public void clear() {
            for (CharTest test : tests) {
                test.clear();
            }
        }
    }

    public static CharTest getAndCompositionTest(CharTest... tests) {
        return new AndCompositionCharTest(tests);
    }

    /**
     * With no quote open, accepts a character only if it opens one of the pairs and remembers the
     * matching close. It then accepts everything up to and including the close, after which it
     * rejects. With the pair ('"', '"') on "\"ab\"c" it accepts "\"ab\"" and rejects c.
     */
    private static class QuoteStringTest implements CharTest {
        private ArrayList<PairS<Character, Character>> list = new ArrayList<PairS<Character, Character>>(2);
        private Character open = null;
        private Character close = null;

        void add(char open, char close) {
            list.add(new PairS<Character, Character>(open, close));
        }

        public boolean test(char ch) {
            if (open == null) {
                for (PairS<Character, Character> entry : list) {
                    if (entry.getFirst() == ch) {
                        open = entry.getFirst();
                        close = entry.getSecond();
                        return true;
                    }
                }
                return false;
            } else {
                if (close == null) {
                    return false;
                }
                if (close == ch) {
                    close = null;
                }
                return true;
            }
        }

        public void clear() {
            open = null;
            close = null;
        }
    }

    public static CharTest getQuoteStringTest(char open, char close) {
        QuoteStringTest test = new QuoteStringTest();
        test.add(open, close);
        return test;
    }

    /**
     * Accepts any character that occurs in chars; an empty string accepts nothing.
     */
    public static CharTest getCharTest(final String chars) {
        return new CharTest() {
            public boolean test(char ch) {
                return chars.indexOf(ch) != -1;
            }

            public void clear() {
            }
        };
    }

    private PushbackReader reader;
    private StringBuilder sb;
    private boolean eof;
    private QuoteStringTest quotes = new QuoteStringTest();
    private Object lastObject;

    public DataReader(Reader reader) {
        // unread throws IOException once more than 256 characters are pending, so unreadString
        // must stay within that limit.
        this.reader = new PushbackReader(reader, 256); // можно назад пихать 256 символов
    }

    public void addQuote(char open, char close) {
        quotes.add(open, close);
    }

    /**
     * A single builder is reused and emptied on each call, so its contents must be copied out
     * before the next call.
     */
    public StringBuilder getSb() {
        if (sb == null) {
            sb = new StringBuilder(100);
        } else {
            sb.setLength(0);
        }
        return sb;
    }

    /**
     * Returns the raw code, with -1 at end of stream, and stores it in lastObject as an Integer.
     */
    public int read() throws IOException {
        int ch = reader.read();
        if (ch == -1) {
            eof = true;
        }
        lastObject = ch;
        return ch;
    }

    /**
     * End of stream is reported as '\0' rather than -1, while the eof flag is still set by read.
     */
    public char readChar() throws IOException {
        int ch = read();
        if (ch == -1) {
            ch = 0;
        }
        lastObject = (char) ch;
        return (char) ch;
    }

    /**
     * Clears eof because there is input again, so readString works after a pushback at end of
     * stream.
     */
    public void unreadChar(char ch) throws IOException {
        reader.unread(ch);
        eof = false;
        lastObject = null;
    }

    public void unreadString(String str) throws IOException {
        reader.unread(str.toCharArray());
        eof = false;
        lastObject = null;
    }

    @Nullable
    public Number readNumber() throws IOException {
        Number res = readNumber(false, true);
        lastObject = res;
        return res;
    }

    @Nullable
    private Number readNumber(boolean asDouble, boolean withFraction) throws IOException {
        String minus = readString(CHAR_MINUS, 1);
        String first = readString(DIGIT);
        if (first == null) {
            if (minus != null) {
                unreadChar(minus.charAt(0));
            }
            return null;
        }
        String part;
        if ((asDouble || withFraction) && (readString(DOUBLE_SEPARATOR, 1) != null)) {
            part = readString(DIGIT);
            if (part == null) {
                part = "";
            }
            return Double.valueOf(((minus == null ? "" : "-") + first + '.' + part));
        } else {
            if (asDouble) {
                return Double.valueOf(((minus == null ? "" : "-") + first));
            }
            return Integer.valueOf(((minus == null ? "" : "-") + first));
        }
    }

    @Nullable
    public Double readDouble() throws IOException {
        // The cast holds because asDouble=true always yields a Double. A '.' is still consumed, so
        // "3.5" gives 3.5.
        Double d = (Double) readNumber(true, false);
        lastObject = d;
        return d;
    }

    @Nullable
    public Integer readInteger() throws IOException {
        // Both flags are false, so the result is always an Integer and a '.' is left unread: "3.5"
        // gives 3 and leaves ".5".
        Integer i = (Integer) readNumber(false, false);
        lastObject = i;
        return i;
    }

    @Nullable
    public String readSpace() throws IOException {
        return readString(SPACE);
    }

    @Nullable
    public String readWord() throws IOException {
        String word = readString(WORD);
        lastObject = word;
        return word;
    }

    @Nullable
    public String readLine() throws IOException {
        // For "ab\ncd", the first call gives "ab" and consumes the \n; the second gives "cd" and
        // sets eof; the third returns null. A blank line gives "" rather than null.
        String s = readString(NOT_EOL);
        if (!isEof()) {
            readString(EOL);
            if (s == null) {
                return "";
            }
        }
        lastObject = s;
        return s;
    }

    @Nullable
    public String readString(CharTest test) throws IOException {
        return readString(test, -1);
    }

    /**
     * читает не более maxSize символов, ни на что не отреагировав
     *
     * @param maxSize - максимальное кол-во символов, которое надо прочитать.
     * @return до <=maxSize символов
     * @throws IOException ошибки ввода
     */
    @NotNull
    public String readChars(int maxSize) throws IOException {
        // A maxSize of 0 gives "", and a negative maxSize reads to the end of the stream.
        String res = readString(TRUE_TEST, maxSize);
        if (res == null) {
            res = "";
        }
        lastObject = res;
        return res;
    }

    /**
     * Чтение строки, удовлетворяющей критерию.
     *
     * @param test     тест для проверки символов
     * @param lenTerm условие ограничения длины
     * @return считанные символы
     * @throws IOException ошибка в потоке ввода/вывода
     */
    @Nullable
    public String readString(CharTest test, int lenTerm) throws IOException {
        return readString(test, FALSE_TEST, lenTerm);
    }

    /**
     * Чтение строки, удовлетворяющей критерию.
     *
     * @param test     тест для проверки символов
     * @param termTest условие останова чтения
     * @return считанные символы
     * @throws IOException ошибка в потоке ввода/вывода
     */
    @Nullable
    public String readString(CharTest test, CharTest termTest) throws IOException {
        return readString(test, termTest, -1);
    }

    /**
     * Чтение строки, удовлетворяющей критерию.
     *
     * @param test     тест для проверки символов
     * @param termTest условие останова чтения
     * @param lenTerm условие ограничения длины
     * @return считанные символы
     * @throws IOException ошибка в потоке ввода/вывода
     */
    @Nullable
    public String readString(CharTest test, CharTest termTest, int lenTerm) throws IOException {
        // Once eof is set, no input is read until unreadChar or unreadString clears it.
        if (eof) {
            return null;
        }
        // A negative limit never reaches zero when decremented, so it means no limit, while zero
        // returns null without reading.
        int len = lenTerm;
        if (len == 0) {
            return null;
        }
        StringBuilder sb = getSb();
        int ch = reader.read();
        while (ch != -1) {
            char c = (char) ch;
            // A character is kept only if test accepts it and termTest rejects it.
            if (test.test(c) && !termTest.test(c)) {
                sb.append(c);
                // On reaching the limit, the method returns without reading ahead, so no character
                // has to be pushed back.
                if (--len == 0) {
                    test.clear();
                    termTest.clear();
                    String s = sb.toString();
                    lastObject = s;
                    return s;
                }
                ch = reader.read();
            } else {
                // The rejected character goes back into the stream so that the next read begins
                // with it.
                reader.unread(c);
                break;
            }
        }
        // Both tests are reset so that stateful ones such as WORD, EOL and quotes start fresh on
        // the next read.
        test.clear();
        termTest.clear();
        // eof is set only when the stream really ended, not when a character was rejected.
        if (ch == -1) {
            eof = true;
        }
        // An empty match is reported as null rather than "", and lastObject becomes null too.
        if (sb.length() == 0) {
            lastObject = null;
            return null;
        } else {
            String s = sb.toString();
            lastObject = s;
            return s;
        }
    }

    /**
     * Holds the value of the latest read. It is null after an unread or after a read that matched
     * nothing.
     */
    public Object getLastObject() {
        return lastObject;
    }

    public boolean isEof() {
        return eof;
    }

    public void close() throws IOException {
        reader.close();
    }
}

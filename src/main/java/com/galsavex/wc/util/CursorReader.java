package com.galsavex.wc.util;

import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;

/**
 * Считыватель символов из файла, ведущий учет номера строки и символа в строке.
 */
public class CursorReader extends Reader {
    private Reader reader;

    /**
     * 0 after an ordinary char, 1 after '\n', 2 after '\r'. This lets a "\r\n" or "\n\r" pair
     * count as a single line break.
     */
    private int state = 0;

    /**
     * On the first line col counts the chars read, but after a break it restarts at 1. So "ab"
     * gives col 2, while "x\nab" gives col 3.
     */
    private int col = 0;
    private int row = 1;

    /**
     * Конструктор.
     *
     * @param reader входящий считыватель
     */
    public CursorReader(Reader reader) {
        this.reader = reader;
    }

    /**
     * Читает символы в буфер без учета позиции.
     *
     * @param arg0 буфер чтения
     * @return количество прочитанных символов
     * @throws IOException при ошибке чтения данных
     * @see CharBuffer
     */
    public int read(CharBuffer arg0) throws IOException {
        // Chars read through a CharBuffer are not counted in the position.
        return reader.read(arg0);
    }

    /**
     * Читает один символ.
     *
     * @return код прочитанного символа или <code>-1</code>, если данных больше нет
     * @throws IOException при ошибке чтения данных
     */
    public int read() throws IOException {
        int c = reader.read();
        append(c);
        return c;
    }

    /**
     * Читает несколько символов.
     *
     * @param arg0 массив куда следует сохранить прочитанные символы
     * @return количество прочитанных символов
     * @throws IOException при ошибке ввода/вывода
     * @see Reader#read(char[])
     */
    public int read(char[] arg0) throws IOException {
        // At end of stream -1 passes through min, the loop is skipped and -1 is returned.
        int len = Math.min(reader.read(arg0), arg0.length);
        for (int p =0; p<len; p++) {
            append(arg0[p]);
        }
        return len;
    }

    /**
     * Читает несколько симолов.
     *
     * @param arg0 массив куда следует сохранить прочитанные символы
     * @param arg1 смещение в общем массиве
     * @param arg2 количество читаемых символов
     * @return количество прочитанных символов
     * @throws IOException при ошибке ввода/вывода
     * @see Reader#read(char[], int, int)
     */
    public int read(char[] arg0, int arg1, int arg2) throws IOException {
        // Counted chars are taken from the arg1 offset, where the inner reader placed them.
        int len = Math.min(reader.read(arg0, arg1, arg2), arg0.length);
        for (int p = 0; p<len; p++) {
            append(arg0[arg1 + p]);
        }
        return len;
    }

    /**
     * Пропуск некоторого количества символов.
     *
     * @param arg0 количество символов для пропуска
     * @return количество прочитанных символов
     * @throws IOException при ошибке ввода/вывода
     * @see Reader#skip(long)
     */
    public long skip(long arg0) throws IOException {
        // Skipped chars are not counted, so row and col fall behind the stream.
        return reader.skip(arg0);
    }

    /**
     * Добавляет символ для определения текущей позиции.
     *
     * @param c код прочитанного символа
     */
    private void append(int c) {
        // Example "a\r\nb": 'a' gives row 1 col 1. '\r' gives row 2 col 1. '\n' is absorbed as
        // part of the pair. 'b' gives col 2. By contrast, "\n\n" counts two rows.
        switch (c) {
            case '\n':
                if (state != 2) {
                    ++row;
                    col = 1;
                    state = 1;
                } else {
                    state = 0;
                }
                break;
            case '\r':
                if (state != 1) {
                    ++row;
                    col = 1;
                    state = 2;
                } else {
                    state = 0;
                }
                break;
            default:
                ++col;
                state = 0;
        }
    }

    /**
     * Проверка готовности считывателя.
     *
     * @return готов ли считыватель к чтению данных
     * @throws IOException при ошибке доступа к считывателю
     * @see Reader#ready()
     */
    public boolean ready() throws IOException {
        return reader.ready();
    }

    /**
     * Поддерживается ли метки позиции.
     *
     * @return поддерживает ли считыватель
     * @see Reader#markSupported()
     */
    public boolean markSupported() {
        return reader.markSupported();
    }

    /**
     * устанавливает в текущую позицию специальную метку.
     *
     * @param arg0 количество прочитанных символов
     * @throws IOException при ошибке ввода/вывода
     * @see Reader#mark(int)
     */
    public void mark(int arg0) throws IOException {
        reader.mark(arg0);
    }

    /**
     * Сбрасывает изменения после маяка.
     *
     * @throws IOException при ошибке ввода/вывода
     * @see Reader#reset()
     */
    public void reset() throws IOException {
        // row and col are not rolled back to the mark.
        reader.reset();
    }

    /**
     * Закрывает считыватель.
     *
     * @throws IOException при ошибке ввода/вывода
     * @see Reader#close()
     */
    public void close() throws IOException {
        reader.close();
    }

    /**
     * Колонка текущей позиции.
     *
     * @return колонка
     */
    public int getCol() {
        return col;
    }

    /**
     * Строка текущей позиции.
     *
     * @return строка
     */
    public int getRow() {
        return row;
    }
}

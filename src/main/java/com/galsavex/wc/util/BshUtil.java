package com.galsavex.wc.util;

import bsh.BshMethod;
import bsh.EvalError;
import bsh.Interpreter;
import bsh.UtilEvalError;

import java.net.URL;
import java.util.StringTokenizer;

@SuppressWarnings("unchecked")
public final class BshUtil {
    private BshUtil() {
    }

    /**
     * Получить метод по имени и сигнатуре.
     *
     * @param interpreter интерпретатор
     * @param name        имя метода
     * @param argTypes    сигнатура метода
     * @return воззвращает метод, если нет метода с такой сигнатурой - воззвращает <code>null</code>
     * @throws BshException при ошибке интерпретатора
     */
    public static BshMethod getMethod(Interpreter interpreter, String name, Class[] argTypes) throws BshException {
        // Methods defined in the namespace take priority. Otherwise the command is looked up in
        // the imported command paths, and only a BshMethod result is accepted; any other kind of
        // command gives null.
        try {
            BshMethod m = interpreter.getNameSpace().getMethod(name, argTypes);
            if (m == null) {
                Object command = interpreter.getNameSpace().getCommand(name, argTypes, interpreter);
                if (command instanceof BshMethod)
                    m = (BshMethod) command;
            }
            return m;
        } catch (UtilEvalError e) {
            throw new BshException(e);
        }
    }

    /**
     * инициализация исполнителя.
     *
     * @param engine исполнитель
     * @throws BshException при ошибке интерпретации
     */
    public static void initInterpreter(Interpreter engine) throws BshException {
        // Each ';'-separated entry is imported as a command path. "interpreter" is bound before
        // init() runs so the script can reach its own engine. init() must be found in these paths
        // or eval throws EvalError.
        String s = Config.getParameter("procedure.bsh.commandpath",
                "/com/galsavex/wc/procedure/common/" + ';' +
                        "/com/galsavex/wc/procedure/rt/");

        for (StringTokenizer st = new StringTokenizer(s, ";"); st.hasMoreTokens();)
            engine.getNameSpace().importCommands(st.nextToken());
        try {
            engine.set("interpreter", engine);
            engine.eval("init()");
        } catch (EvalError e) {
            throw new BshException(e);
        }
    }

    /**
     * Объявляет в интерпретаторе переменную заданного типа.
     */
    public static <T> void setVariable(Interpreter interpreter, String name, Class<T> type, T value) throws BshException {
        try {
            interpreter.getNameSpace().setTypedVariable(name, type, value, false);
        } catch (UtilEvalError e) {
            throw new BshException(e);
        }
    }

    /**
     * The default here lists only the common path. Each entry is normalised, e.g.
     * "com.galsavex.wc.procedure.common" becomes "/com/galsavex/wc/procedure/common/". The name is
     * appended as is, so it must be the full resource file name.
     */
    public static boolean hasProcedure(String name) {
        String s = Config.getParameter("procedure.bsh.commandpath",
                "/com/galsavex/wc/procedure/common/");

        StringTokenizer st = new StringTokenizer(s, ";");
        while (st.hasMoreTokens()) {
            String path = st.nextToken();
            path = path.replace('.', '/');
            if (!path.startsWith("/"))
                path = '/' + path;
            if (!path.endsWith("/"))
                path = path + '/';
            URL resource = BshUtil.class.getResource(path + name);
            if (resource != null)
                return true;
        }

        return false;
    }

    /**
     * Вызов функции преобразования объекта к строковому представлению.
     *
     * @param interpreter интерпретатор
     * @param o           объект, представление которого хотим получить
     * @return строковое представление объекта или пустая строка
     * @throws BshException при ошибке интерпретации
     */
    public static String callFormat(Interpreter interpreter, Object o) throws BshException, EvalError {
        String title;
        if (o == null)
            title = "";
        else {
            BshMethod format = getMethod(interpreter, "format", new Class[]{Object.class});
            if (format != null)
                title = ((String) format.invoke(new Object[] { o }, interpreter)).replaceAll("\\\\n", "\n");
            else
                title = "";
        }
        return title;
    }

    /**
     * Builds and initialises a fresh interpreter on every call, so nothing persists between
     * evaluations.
     */
    public static Object eval(String str) throws BshException {
        Interpreter itp = new Interpreter();
        initInterpreter(itp);
        try {
            return itp.eval(str);
        } catch (EvalError e) {
            throw new BshException(e);
        }
    }
}

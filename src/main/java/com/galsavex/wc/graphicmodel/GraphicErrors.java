/*
 * Numeric error codes for the graphic model, grouped by range: 61xx for missing objects and
 * images, 65xx to 69xx for DAO work split into general, read, write, change and delete, and 11xxx
 * for panel setup, drawing and editing. Because the interface extends CommonErrors, a class that
 * implements it sees both sets of codes as its own constants.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.wcexception.CommonErrors;

/**
 * Интерфейс для объявления констант ошибок бизнес-уровня.<br>
 * Константы объединены в группы.<br>
 * Все группы констант должны входить в CommonErrors и вообще где будет
 * использоваться класс с такой группой констант, там должны быть такие же константы только через implements.<br>
 */
public interface GraphicErrors extends CommonErrors {
    /**
     * Interface fields are implicitly public static final. A new code should take an unused number
     * inside its group's range, for example a new read error between 6600 and 6699.
     */
    public static final int GRAPHIC_OBJECT_NOT_FOUND = 6102;
    public static final int IMAGE_FILE_PATH_NOT_SPECIFIED = 6110;
    public static final int IMAGE_NOT_FOUND = 6111;

    public static final int ACCESS_READ_COORDINATES = 6130;

    //DaoException
        //dao
    public static final int DAO_INIT_ERROR = 6500;
    public static final int CANT_CLOSE_DAO = 6501;

    public static final int CANT_LOCK = 6510;

    public static final int CANT_BEGIN_TRANSACTION = 6520;
    public static final int CANT_COMMIT = 6521;
    public static final int CANT_ROLLBACK = 6522;

    public static final int INCORRECT_OBJECT = 6530;

        //read
    public static final int CANT_GET_GRAPHIDS = 6600;
    public static final int CANT_PREPARE_READ = 6610;
    public static final int CANT_READ = 6620;
    public static final int CANT_CLOSE_READ = 6630;
    public static final int CANT_READ_BOUND = 6635;
    public static final int CANT_GET_CRS = 6640;
    public static final int CANT_GET_COORDINATE_OPERATION = 6641;
    public static final int CANT_GET_CRS_BOUND = 6642;

        //write
    public static final int CANT_CREATE = 6700;
    public static final int ALREADY_EXISTS = 6701;

        //change
    public static final int CANT_CHANGE = 6800;
    public static final int CANT_SET_CRS = 6840;
    public static final int DOESNT_EXISTS = 6801;

        //delete
    public static final int CANT_DELETE = 6900;

    /**
     * The 11xxx codes are a separate series from the DAO ranges and cover graphic panel setup,
     * reading and drawing steps.
     */
    public static final int ERROR_INIT_GRAPHIC_PANEL = 11001;
    public static final int ERROR_INIT_FRAME_BORDER = 11002;
    public static final int ERROR_READ_OBJECT = 11003;
    public static final int ERROR_READ_DECORS = 11004;
    public static final int ERROR_CALCULATE_SCALE = 11005;
    public static final int ERROR_PREPARE_LINES = 11007;
    public static final int ERROR_PREPARE_POINTS = 11006;
    public static final int ERROR_DRAW_DECORS = 11008;
    public static final int ERROR_DRAW_OBJECTS = 11009;
    public static final int ERROR_DRAW_SCRIPTS = 11010;
    public static final int ERROR_CALCULATE_POINTS_COORDS = 110011;
    public static final int ERROR_DRAW_POINTS_NAMES = 11012;
    public static final int ERROR_DRAW_LINES = 11013;
    public static final int ERROR_DRAW_POINTS_SELECTION = 11014;
    public static final int ERROR_DRAW_REFERENCES = 11015;
    public static final int ERROR_DRAW_CREATING_FEATURE = 11016;
    public static final int ERROR_DRAW_BORDER = 11017;

    /**
     * The G_ codes continue the 11xxx series after a gap following 11017.
     */
    public static final int G_THIS_SHOULD_NEVER_HAPPEN = 11043;
    public static final int G_FEW_COORDS_TO_MAKE_GPIMAGE = 11044;
    public static final int G_INCORRECT_SUBMODE_OPERATION = 11045;
    public static final int G_ATTEMPT_DEL_OBJ_WHICH_IS_NOT_IN_CACHE = 11046;

}

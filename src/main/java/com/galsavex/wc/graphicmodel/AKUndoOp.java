package com.galsavex.wc.graphicmodel;

/**
 * Операция отмены.
 * С данным эолементом отмены ассоциируются исходные данные (undoData)
 * и данные для выполнения REDO-операции (redoData).
 * Может выполняться блок операций отмены (BLOCK).
 */
public class AKUndoOp {

    /**
     * Делегат, для которого сохраняются данные для отмены операции.
     */
    private AKUndo element;

    /**
     * Тип операции отмены.
     */
    private int code;

    /**
     * Описание операции отмены для отображения пользователю.
     */
    private String type;

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Данные для отмены данного действия.
     */
    public Object undoData;

    /**
     * Данные для повторного выполнения данного действия.
     */
    public Object redoData;


    /**
     * код блока операций отмены
     */
    public static final int BLOCK = 0;

    /**
     * All other codes are offsets from CREATE_OBJ. They must stay distinct and differ from BLOCK,
     * because delegates dispatch undo by code and the manager treats any op with code 0 as a block
     * whose undo and redo data are lists of member ops.
     */
    public static final int CREATE_OBJ = 3000;
    public static final String STR_CREATE_OBJ = "созд. объект";

    public static final int DELETE_OBJ = CREATE_OBJ + 10;
    public static final String STR_DELETE_OBJ = "удал. объект";

    public static final int LOCK_UNDOREDO = CREATE_OBJ + 13;
    public static final String STR_LOCK_UNDOREDO = "выбор снимка";

    public static final int CUT_OBJ = CREATE_OBJ + 15;
    public static final String STR_CUT_OBJ = "разрез. объект";

    public static final int DUP_LIMB = CREATE_OBJ + 20;
    public static final String STR_DUP_LIMB = "копир. ветку";

        public static final int JOIN_OBJ = CREATE_OBJ + 25;
        public static final String STR_JOIN_OBJ = "объедин. объекты";

        public static final int MAKE_RECT = CREATE_OBJ + 35;
        public static final String STR_MAKE_RECT = "созд. прямоуг.";

            public static final int MAKE_PARRLLMM = CREATE_OBJ + 37;
            public static final String STR_MAKE_PARRLLMM = "созд. паралл-мм.";

                public static final int DELETE_CONTOUR = CREATE_OBJ + 50;
                public static final String STR_DELETE_CONTOUR = "удал. контур";

	public static final int DELETE_POINT = CREATE_OBJ + 100;
	public static final String STR_DELETE_POINT = "удал. точку";

	public static final int MOVE_POINT = CREATE_OBJ + 110;
        public static final String STR_MOVE_POINT = "перем. точку";

	public static final int PULL_OUT_POINT = CREATE_OBJ + 120;
        public static final String STR_PULL_OUT_POINT = "вытян. точку";

	public static final int INSERT_POINT = CREATE_OBJ + 130;
        public static final String STR_INSERT_POINT = "встав. точку";

	public static final int JOIN_POINTS = CREATE_OBJ + 135;
        public static final String STR_JOIN_POINTS = "объедин. точки";

	public static final int ADD_CONTOUR = CREATE_OBJ + 140;
        public static final String STR_ADD_CONTOUR = "созд. контур";

	/**
	 * MOVE_BACK_CONTOUR and MOVE_CONTOUR share the same display text; only the code tells them
	 * apart.
	 */
	public static final int MOVE_BACK_CONTOUR = CREATE_OBJ + 150;
        public static final String STR_MOVE_BACK_CONTOUR = "передв. контур";

	public static final int MOVE_CONTOUR = CREATE_OBJ + 155;
        public static final String STR_MOVE_CONTOUR = "передв. контур";

	/**
	 * MOVE_BACK_OBJECT and MOVE_OBJECT also share display text.
	 */
	public static final int MOVE_BACK_OBJECT = CREATE_OBJ + 160;
        public static final String STR_MOVE_BACK_OBJECT = "передв. объект";

	public static final int MOVE_OBJECT = CREATE_OBJ + 165;
        public static final String STR_MOVE_OBJECT = "передв. объект";

	public static final int TO_CONTOUR_POINTS = CREATE_OBJ + 170;
        public static final String STR_TO_CONTOUR_POINTS = "контур точки";

	public static final int TO_CONTOUR_LINESTRING = CREATE_OBJ + 180;
        public static final String STR_TO_CONTOUR_LINESTRING = "контур линия";

	public static final int TO_CONTOUR_POLYGON = CREATE_OBJ + 190;
        public static final String STR_TO_CONTOUR_POLYGON = "контур полигон";

	public static final int DIVIDE_LINE = CREATE_OBJ + 197;
        public static final String STR_DIVIDE_LINE = "раздел. отрезок";

	public static final int CUT_CONTOUR = CREATE_OBJ + 198;
        public static final String STR_CUT_CONTOUR = "разрез. контур";

	public static final int CHANGE_CONTOUR_TYPE = CREATE_OBJ + 199;
        public static final String STR_CHANGE_CONTOUR_TYPE = "тип контура";

	public static final int TO_AFFINE_TRANSFORM_OBJ = CREATE_OBJ + 200;
        public static final String STR_TO_AFFINE_TRANSFORM_OBJ = "преобр. объект";

	/**
	 * The description constant for this code is named STR_TO_TRANSFORM_OBJ.
	 */
	public static final int TRANSFORM_OBJ = CREATE_OBJ + 201;
        public static final String STR_TO_TRANSFORM_OBJ = "трансф. объект";

	public static final int TO_AFFINE_TRANSFORM_CONTOUR = CREATE_OBJ + 210;
    public static final String STR_TO_AFFINE_TRANSFORM_CONTOUR = "преобр. контур";

	public static final int TRANSFORM_CONTOUR = CREATE_OBJ + 211;
    public static final String STR_TRANSFORM_CONTOUR = "трансф. контур";


	public static final int TO_AFFINE_TRANSFORM_POINT = CREATE_OBJ + 220;
        public static final String STR_TO_AFFINE_TRANSFORM_POINT = "преобр. точку";

	public static final int CHANGE_PROPERTIES = CREATE_OBJ + 300;
        public static final String STR_CHANGE_PROPERTIES = "измен. свойства";

    /**
     * возвращает делегат, для которого сохраняются данные для отмены операции.
     *
     * @return AKUndo
     */
    public AKUndo getAKUndo() {
        // Null for block ops created by AKUndoManager.blockStop; the manager handles those itself
        // and never calls their delegate.
        return element;
    }
    /**
     * Get operation code.
     *
     * @return int
     */
    public int getCode() {
        return code;
    }
    /**
     * Get operation description.
     * @return String
     */
    public String getType() {
        return type;
    }

    /**
     * Constructor stores data for operation.
     *
     * @param element  delegate that performs undo and redo.
     * @param code     operation code,
     * the value - AKUndoOp.BLOCK - initializes the lock undo operations.
     * @param type     description of the operation.
     * @param undoData stores data to undo the action.
     * @param redoData stores data re-run this operation.
     */
    public AKUndoOp(AKUndo element, int code, String type, Object undoData, Object redoData) {
        // Data objects are stored by reference, so later changes by the caller show up when undo
        // or redo runs.
        this.element = element;
        this.code = code;
        this.type = type;
        this.undoData = undoData;
        this.redoData = redoData;
    }

    /**
     * Конструктор сохраняет данные для отходной операции.
     *
     * @param element  делегат, выполняющий отмену и повтор.
     * @param code     код операции,
     * значение AKUndoOp.BLOCK - инициализирует блок операций отмены.
     * @param type     описание операции.
     */
    public AKUndoOp(AKUndo element, int code, String type) {
        // This form leaves undoData and redoData null; the public fields can be filled afterwards.
        this.element = element;
        this.code = code;
        this.type = type;
    }

    public String toString(){
        // Omits the description and the undo and redo data.
        return "UndoOp: {"
        +  "code=" + code
        +  ", element=" + element
        +  "}";
    }

}

package com.galsavex.wc.jms.messages;

import com.galsavex.wc.util.id.ProcessId;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

/**
 * Константы для сообщений
 */
public interface MessageConsts {
    /** Константа для типа PARAMS */
    int PARAMETERS = 0x01;
    /** Константа для типа STAGE_DESCRIPTOR */
    int STAGE_DESCRIPTOR = 0x02;
    /** Константа для типа STAGE_STEP */
    int STAGE_STEP = 0x03;
    /** Константа для типа STAGE_CLOSE */
    int STAGE_CLOSE = 0x04;
    /** Константа для типа POST_PROCESSES */
    int POST_PROCESSES = 0x05;
    /** Константа для типа FINISH */
    int FINISH = 0x06;
    /** Константа для типа WARNING */
    int WARNING = 0x07;
    /** Константа для типа MESSAGE */
    int MESSAGE = 0x08;
    /** Константа для типа ERROR */
    int ERROR = 0x09;
    /** Константа для типа CANCEL_ACK */
    int CANCEL_ACK = 0x0A;
    /** Константа для стектрейса */
    int THROWABLE = 0x0B;
    /** Константа для сообщения о диалоге */
    int DIALOG = 0x0C;

    /** Константа для типа PARAMS_ANSWER */
    int PARAMETERS_ANSWER = 0x10;
    /** Константа для типа CANCEL */
    int CANCEL = 0x11;
    /** Константа для типа DIALOG_ANSWER */
    int DIALOG_ANSWER = 0x12;
    /** Константа для типа SAVE_FILE */
    int SAVE_FILE = 0x13;
    /** Константа для типа LOAD_FILE */
    int LOAD_FILE = 0x14;
    /** Константа для типа SAVE_DIR */
    int SAVE_DIR = 0x15;
    /** Константа для типа ASK_SAVE_FILE */
    int ASK_SAVE_FILE = 0x16;
    /** Константа для типа ASK_LOAD_FILE */
    int ASK_LOAD_FILE = 0x17;
    /** Константа для типа ASK_SAVE_DIR */
    int ASK_SAVE_DIR = 0x18;
    /** Константа для типа WIZARD_PARAMETERS */
    int WIZARD_PARAMETERS = 0x19;
    /** Константа для типа WIZARD_PARAMETERS_ANSWER */
    int WIZARD_PARAMETERS_ANSWER = 0x1A;
    /** Константа для типа UI_DIALOG: показать диалог процедуры (класс, данные, контекст данных) */
    int UI_DIALOG = 0x1B;

    /** Константа для сообщений об изменении графического объекта */
    int CHANGE_GRAPHIC_OBJECT = 0x40;

    /** Константа для SpatialData-сообщений */
    int SPATIAL_DATA = 0x80;

    /** Константа для тестирования состояния (жив ли блок ВК) */
    int ALIVE_TEST = 0x100;
    /** Константа для принудительного закрытия */
    int FORCE_CLOSE = ALIVE_TEST + 1;

    /** Константа для установки значения */
    int VALUE = 0x00;
    /** Константа для увеличения */
    int INC = 0x01;

    /**
     * Процесс пользователя вне процедур: компоненты, работающие не в процедуре, спрашивают
     * пользователя через слушатель по умолчанию.
     */
    ProcessId USER_PROCESS = new ProcessId("USER_PROCESS");

    /**
     * Уникальный идентификатор GraphicBean'а
     */
    String SEM_GRAPH_BEAN_UID = "SEM_GRAPH_BEAN_UID";

    /**
     * Константа для типа нашего сообщения
     */
    String TYPE_PARAM = "TYPE_PARAM";
    /**
     * уникальный идентификатор
     */
    String UID = "UID";
    /**
     * Идентификатор типа прогресса
     */
    String TYPE_PROGRESS = "TYPE_PROGRESS";
    /**
     * константа для типа оповещения
     */
    String TYPE_CONSUMER = "TYPE_CONSUMER";
    /**
     * константа для типа оповещения - LISTENER
     */
    String CONSUMER_LISTENER = "LISTENER";

    /**
     * константа для типа оповещения - ASK
     */
    String CONSUMER_ASK = "ASK";

    /**
     * Sent as an object message, so the fixed serialVersionUID must stay the same while both sides
     * exchange it; changing the fields or their types can break reading messages sent by the other
     * side. The buttons set is stored as given and returned as is, so changes made to it after
     * construction are seen through getButtons().
     */
    class DialogMessage implements Serializable {
        private static final long serialVersionUID = -2182895667904194097L;
        private String title;
        private String description;
        private String checkText;
        private Set<DialogAnswer> buttons;

        public DialogMessage(String title, String description, String checkText, Set<DialogAnswer> buttons) {
            this.title = title;
            this.description = description;
            this.checkText = checkText;
            this.buttons = buttons;
        }

        public Set<DialogAnswer> getButtons() {
            return buttons;
        }

        public String getCheckText() {
            return checkText;
        }

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Answer buttons of a dialog. Enum constants are serialized by name, so renaming one breaks
     * reading older messages that hold it.
     */
    enum DialogAnswer {
        OK,
        CANCEL,
        YES,
        NO,
        OK_TO_ALL,
        YES_TO_ALL,
        NO_TO_ALL,
        CANCEL_TO_ALL;

        /**
         * Ready-made button sets to pass as DialogMessage buttons; each holds only the listed
         * answers, for example SET_YES_NO_CANCEL holds YES, NO and CANCEL.
         */
        public static final EnumSet<DialogAnswer> SET_OK;
        public static final EnumSet<DialogAnswer> SET_YES;
        public static final EnumSet<DialogAnswer> SET_OK_CANCEL;
        public static final EnumSet<DialogAnswer> SET_YES_NO;
        public static final EnumSet<DialogAnswer> SET_YES_NO_CANCEL;

        static {
            SET_OK_CANCEL = EnumSet.of(OK, CANCEL);
            SET_YES_NO = EnumSet.of(YES, NO);
            SET_YES_NO_CANCEL = EnumSet.of(YES, NO, CANCEL);
            SET_OK = EnumSet.of(OK);
            SET_YES = EnumSet.of(YES);
        }
    }
}

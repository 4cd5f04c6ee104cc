/*
 * Turns each procedure parameter into a Swing input component that implements ParameterComponent.
 * The concrete class follows from the parameter's kind and, for single and spinner parameters,
 * from its numeric type value. getComponent dispatches to one private factory per kind, then wraps
 * most results in a WrapperParameterComponent that carries the parameter description. The session
 * passed in is held only for the file and path pickers, which read and store the last dialog
 * folder through it. Grouped parameters receive the builder itself, so their nested parameters go
 * through this same dispatch, recursively.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.AngleParameter;
import com.galsavex.wc.jms.parameters.ChooseGroupedListParameter;
import com.galsavex.wc.jms.parameters.ChooseListParameter;
import com.galsavex.wc.jms.parameters.ChoosePairParameter;
import com.galsavex.wc.jms.parameters.ChooseParameter;
import com.galsavex.wc.jms.parameters.GroupedParameter;
import com.galsavex.wc.jms.parameters.LoadFileParameter;
import com.galsavex.wc.jms.parameters.MessageParameter;
import com.galsavex.wc.jms.parameters.PathParameter;
import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.jms.parameters.SelectLinkParameter;
import com.galsavex.wc.jms.parameters.SingleParameter;
import com.galsavex.wc.jms.parameters.SpinnerParameter;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.swing.procedure.ParameterComponent;
import com.galsavex.wc.util.FieldTypes;

import java.util.Locale;

public class ComponentBuilder {
    /**
     * Default masks written into a parameter that arrives with a null or empty mask; the integer,
     * fractional and date-time single fields each get their own.
     */
    private static final String DEFAUT_INTEGER_MASK = "*";
    private static final String DEFAUT_DOUBLE_MASK = "*.*";
    private static final String DEFAUT_DATETIME_MASK = "DT";

    /**
     * Handed only to LoadFileComponent and PathFileComponent; no other component built here
     * receives the session.
     */
    private SessionInstanceInterface si;

    public ComponentBuilder(Locale locale, SessionInstanceInterface si) {
        this.si = si;
    }

    /**
     * Entry point for every parameter, including the nested ones of a group. Each cast trusts
     * getType to match the runtime class: a mismatch fails with ClassCastException, and a kind
     * with no case fails with IllegalArgumentException naming the class. For example, a SPINNER
     * parameter with type value 6 becomes a SpinnerDatetime, and since it is not one of the
     * excluded kinds it is then wrapped.
     */
    public ParameterComponent getComponent(ProcParameter param) {

        ParameterComponent pc;

        switch (param.getType()) {
            case MESSAGE:
                pc = getMessage((MessageParameter)param);
                break;
            case ANGLE:
                pc = getAngle((AngleParameter)param);
                break;
            case SINGLE:
                pc = getSingle((SingleParameter)param);
                break;
            case SPINNER:
                pc = getSpinner((SpinnerParameter)param);
                break;
            case CHOOSE:
                pc = getChoose((ChooseParameter)param);
                break;
            case CHOOSE_LIST:
                pc = getChooseList((ChooseListParameter)param);
                break;
            case CHOOSE_GROUPED_LIST:
                pc = getChooseGroupedList((ChooseGroupedListParameter)param);
                break;
            case CHOOSE_PAIR:
                pc = getChoosePair((ChoosePairParameter)param);
                break;
            case LOAD_FILE:
                pc = getLoadFile((LoadFileParameter)param);
                break;
            case PATH:
                pc = getPath((PathParameter)param);
                break;
            case LINK_SETS:
                pc = getLinkSets((SelectLinkParameter)param);
                break;
            case GROUP:
                pc = getGroupParams((GroupedParameter)param);
                break;
            default:
                throw new IllegalArgumentException("Unsupported parameter type " + param.getClass().getName());
        }
        // Для логических SINGLE, MESSAGE, LINK_SETS и GROUP обертку здесь не создаем.
        // А у всех остальных типов обертку создаем.
        if (!((param.getType() == ProcParameter.ParameterType.SINGLE && ((SingleParameter)param).getTypeValue() == FieldTypes.BOOLEAN) ||
              param.getType() == ProcParameter.ParameterType.MESSAGE ||
              param.getType() == ProcParameter.ParameterType.LINK_SETS ||
              param.getType() == ProcParameter.ParameterType.GROUP)) {
            // Message and GroupedComponent already render the description themselves, as label
            // text and as checkbox text, which is why those kinds skip the wrapper.
            pc = new WrapperParameterComponent(pc, param.getDescription());
        }
        return pc;
    }

    private ParameterComponent getMessage(MessageParameter mp) {
        return new Message(mp);
    }

    private ParameterComponent getAngle(AngleParameter param) {
        return new AngleSingle(param);
    }

    /**
     * Picks the class from getTypeValue: 1 gives a text field (password, single-line or
     * multiline), 0 and 3 give SingleNumber with different default masks, 5 a SingleClob, 2 a
     * SingleBoolean and 6 a SingleDatetime; any other value throws. The mask is read once before
     * the switch, and defaults are stored back with setMask, so the parameter object itself keeps
     * the default afterwards.
     */
    private ParameterComponent getSingle(SingleParameter param) {
        ParameterComponent pc;
        String mask = param.getMask();

        switch (param.getTypeValue()) {
            case 1:
                // Asterisk wins: a parameter marked with it gets the password field even when a
                // multiline setting is present, and otherwise any non-null getMultiline, whatever
                // its value, selects the multiline field.
                if (param.isAsterisk()) {
                    pc = new PasswordString(param);
                } else if (param.getMultiline() == null) {
                    pc = new SingleString(param);
                } else {
                    pc = new SingleStringMultiline(param);
                }
                break;
            case 0:
                // Null and empty masks are treated alike; a mask made only of spaces is kept as it
                // is.
                if (mask == null || "".equals(mask)) {
                    param.setMask(DEFAUT_INTEGER_MASK);
                }
                pc = new SingleNumber(param);
                break;
            case 3:
                if (mask == null || "".equals(mask)) {
                    param.setMask(DEFAUT_DOUBLE_MASK);
                }
                pc = new SingleNumber(param);
                break;
            case 5:
                pc = new SingleClob(param);
                break;
            case 2:
                pc = new SingleBoolean(param);
                break;
            case 6:
                if (mask == null || "".equals(mask)) {
                    param.setMask(DEFAUT_DATETIME_MASK);
                }
                pc = new SingleDatetime(param);
                break;
            default:
                throw new IllegalArgumentException("Illegal type " + param.getTypeValue() + " for SingleParameter");
        }

        return pc;
    }

    private ParameterComponent getSpinner(SpinnerParameter param) {
        ParameterComponent pc;

        // 0 and 3 share SpinnerNumber and 6 gets SpinnerDatetime; a spinner with any other type
        // value throws.
        switch (param.getTypeValue()) {
            case 3:
            case 0:
                pc = new SpinnerNumber(param);
                break;
            case 6:
                pc = new SpinnerDatetime(param);
                break;
            default:
                throw new IllegalArgumentException("Illegal type " + param.getTypeValue() + " for SpinnerParameter");
        }

        return pc;
    }

    private ParameterComponent getChoose(ChooseParameter param) {
        return new ChooseSingle(param);
    }

    private ParameterComponent getChooseList(ChooseListParameter param) {
        return new ChooseList(param);
    }

    private ParameterComponent getChooseGroupedList(ChooseGroupedListParameter param) {
        return new ChooseGroupedMulti(param);
    }

    private ParameterComponent getChoosePair(ChoosePairParameter param) {
        return new ChoosePair(param);
    }

    private ParameterComponent getLoadFile(LoadFileParameter param) {
        return new LoadFileComponent(si, param);
    }

    private ParameterComponent getPath(PathParameter param) {
        return new PathFileComponent(si, param);
    }

    private ParameterComponent getLinkSets(SelectLinkParameter param) {
        return new SelectLinkComponent(param);
    }

    private ParameterComponent getGroupParams(GroupedParameter param) {
        // Passing this builder lets the group build its children through getComponent, so they are
        // wrapped by the same rules and groups can nest inside groups.
        return new GroupedComponent(param, this);
    }

}

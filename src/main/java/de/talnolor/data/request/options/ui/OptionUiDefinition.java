package de.talnolor.data.request.options.ui;

import app.events.request.ConnectionRequestBase;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an options screen: an element for one option, a group of entries, the product
 * selection, or one of the special rows (vias, excluded stops, line filter, direction).
 *
 * <p>An entry may depend on the values of other options: it is active only while every
 * constraint holds. An inactive entry is hidden, or, where the constraint only disables it,
 * shown disabled.
 */
public class OptionUiDefinition {

    /** The kinds of entry; a special row is an entry of its kind without more data. */
    public enum Type {
        ELEMENT, GROUP, PRODUCTS, Via, Exclude, LineFilter, DIRECTION
    }

    /** A condition on another option: its value must be one of the given values. */
    public static class Constraint {
        public String optionKey;
        public List<String> values = new ArrayList<>();

        /** Whether the request's value of the option is one of the values (compared as text). */
        public boolean holds(ConnectionRequestBase request) {
            Object value = request.getOptionValue(optionKey);
            return value != null && values != null && values.contains(value.toString());
        }
    }

    protected Type type;
    /** The name of the string resource that titles the entry. */
    protected String nameId;
    protected boolean addDividers;
    protected boolean constraintDisablesOption;
    protected List<Constraint> constraints = new ArrayList<>();

    public OptionUiDefinition() {
    }

    public OptionUiDefinition(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public String getNameId() {
        return nameId;
    }

    public boolean isAddDividers() {
        return addDividers;
    }

    /** Whether an unmet constraint disables the entry rather than hiding it. */
    public boolean isConstraintDisablesOption() {
        return constraintDisablesOption;
    }

    /** Whether every constraint holds for the request. */
    public boolean isActive(ConnectionRequestBase request) {
        if (constraints != null) {
            for (Constraint constraint : constraints) {
                if (!constraint.holds(request)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Shown while active, and always where unmet constraints only disable the entry. */
    public boolean isVisible(ConnectionRequestBase request) {
        return constraintDisablesOption || isActive(request);
    }
}

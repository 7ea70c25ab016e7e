/*
 * Base for column definitions: each subclass writes its own SQL fragment, the setters flag
 * constraints and return the concrete subtype so calls can chain, and Table reads name,
 * appendDefinition and isProjected to build statements and select lists.
 */
package com.calrirel.android.datamodel.columns;

@SuppressWarnings("unused")
public abstract class Column<T extends Column<T>> {

    protected boolean notNull;
    protected boolean unique;
    public final String name;

    public Column(final String name) {
        this.name = name;
    }

    public abstract void appendDefinition(StringBuilder stringBuilder);

    /**
     * UNIQUE is always written before NOT NULL; subclasses call this right after their type name.
     */
    protected void appendConstraints(final StringBuilder stringBuilder) {
        if (unique) stringBuilder.append(" UNIQUE");
        if (notNull) stringBuilder.append(" NOT NULL");
    }

    @SuppressWarnings("unchecked")
    public T setNotNull() {
        notNull = true;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setUnique() {
        unique = true;
        return (T) this;
    }

    @Override
    public String toString() {
        return name;
    }

    public boolean isProjected() {
        return true;
    }
}

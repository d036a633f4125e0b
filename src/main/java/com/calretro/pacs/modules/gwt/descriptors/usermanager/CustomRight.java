package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import com.calretro.pacs.modules.gwt.session.right.Right;

import java.io.Serializable;
import java.util.Objects;

/**
 * A right that is not one of the built-in ones, such as a plug-in's right: an id and a type.
 * Equal when id and type are equal, as the right sets need.
 */
public class CustomRight implements Right, Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private Right.RightType type;

    public CustomRight() {}

    public CustomRight(String id, Right.RightType type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Right.RightType getType() {
        return type;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Right)) {
            return false;
        }
        Right right = (Right) other;
        return Objects.equals(id, right.getId()) && type == right.getType();
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type);
    }
}

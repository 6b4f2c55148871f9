/*
 * Base for tags that keeps a name and the TagContext passed to init, and leaves process to
 * subclasses, which turn a sheet into a ResultTransformation.
 */
package net.sf.jxls.tag;

import net.sf.jxls.transformation.ResultTransformation;
import net.sf.jxls.transformer.SheetTransformer;

/**
 * A base class for all Tags
 */
public abstract class BaseTag implements Tag {
    protected String name;
    protected TagContext tagContext;

    public String getName() {
        return name;
    }
    
    public String toString() {
        // A tag named "forEach" prints as "<forEach>".
        return new StringBuffer().append("<").append(getName()).append(">").toString();
    }

    public void init(TagContext tagContext) {
        // Until init runs, getTagContext returns null.
        this.tagContext = tagContext;
    }

    public TagContext getTagContext() {
        return tagContext;
    }

    public abstract ResultTransformation process(SheetTransformer sheetTransformer);

}

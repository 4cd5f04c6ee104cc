/*
 * A fact descriptor kept wholly in memory: its attributes sit in a local list filled by
 * addFactDscrAttr or readExternal, and the overridden lookups read that list.
 */
package com.galsavex.wc.graphicmodel.script;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StandaloneFactDscrValue extends FactDscrValue{

    private List<FactDscrAttrValue> attrs = new ArrayList<FactDscrAttrValue>();

    public StandaloneFactDscrValue(){
        super();
    }

    /**
     * Reports -1 as the descriptor id, so ScriptObject elements built from this fact carry -1.
     */
    @Override
    public int getFactDscrId(){
        return -1;
    }


    @Override
    @Nullable
    public FactDscrAttrValue getFactDscrAttrByAlias(@NotNull final String alias){
        // The first attribute with this alias, or null when there is none.
        for(FactDscrAttrValue attr : attrs){
            if(alias.equals(attr.getAlias())) return attr;
        }
        return null;
    }

    @Override
    @NotNull
    public List<FactDscrAttrValue> getFactDscrAttrs(){
        // A copy is returned, so callers that remove entries, such as
        // ScriptObject.getExtFactAttrs, leave attrs unchanged.
        return new ArrayList<FactDscrAttrValue>(attrs);
    }

    public void addFactDscrAttr(FactDscrAttrValue attr){
        attrs.add(attr);
    }

    public void writeExternal(ObjectOutput out) throws IOException{
        // Only the count and then each attribute are written; readExternal must read them back in
        // the same order.
        out.writeInt(attrs.size());
        for(FactDscrAttrValue attr : attrs){
            attr.writeExternal(out);
        }
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{
        int attrCount = in.readInt();
        // Replaces any attributes already held rather than adding to them.
        this.attrs = new ArrayList<FactDscrAttrValue>(attrCount);
        for(int attrNum = 0; attrNum < attrCount; attrNum++){
            FactDscrAttrValue attr = new FactDscrAttrValue();
            attr.readExternal(in);
            attrs.add(attr);
        }
    }
}

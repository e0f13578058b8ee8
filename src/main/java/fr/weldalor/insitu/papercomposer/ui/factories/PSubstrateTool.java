/*
 * Wraps one substrate class and works with it through reflection. It builds instances through the
 * no-argument constructor and calls the class's static getThumbIcon, getDescription and
 * acceptPData by name, with null as receiver. Failures come back as null or false instead of
 * exceptions.
 */
package fr.weldalor.insitu.papercomposer.ui.factories;

import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.pui.substrate.PAttachableSubstrate;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;

import java.lang.reflect.Method;

import javax.swing.ImageIcon;

public class PSubstrateTool {
    private Class<PSubstrate> widgetClass;

    public PSubstrateTool(Class<PSubstrate> widgetClass){
    	this.widgetClass = widgetClass;
    }
    
    /**
     * Constructs and then calls init with the position; returns null if the class cannot be
     * instantiated or its constructor is not accessible.
     */
    public PSubstrate createInstance(int x, int y) {
        try {
            PSubstrate widget = widgetClass.newInstance();
            widget.init(x, y);
            return widget;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }
    
    public PSubstrate createInstance() {
        try {
            return widgetClass.newInstance();
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }
    
    public ImageIcon getThumbIcon(){
    	Method method;
		try {
			method = widgetClass.getMethod("getThumbIcon");
			// Invoking with a null receiver works only for a public static method; anything else
			// lands in the catch and yields null.
			return (ImageIcon) method.invoke(null, (Object[]) null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
    public String getDescription(){
    	Method method;
		try {
			method = widgetClass.getMethod("getDescription");
			// Unlike the other lookups, failures here are dropped silently and yield null.
			return (String) method.invoke(null, (Object[]) null);

		} catch (Exception e) {
		}
		return null;
    }
    
	public String getWidgetClass() {
		// Class.toString prefixes "class " (or "interface "), and PSubstrateManager matches
		// substrings against this text.
		return widgetClass.toString();
	}
	
	public boolean acceptPData(PData data)
	{
		Method method;
		try {
			method = widgetClass.getMethod("acceptPData", new Class[] { PData.class });
			// The Boolean result is unboxed; a missing method or a failed call yields false.
			return (Boolean) method.invoke(null, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean isAttachableSubstrate()
	{
		// True for PAttachableSubstrate itself and for any subclass or implementer.
		return PAttachableSubstrate.class.isAssignableFrom(widgetClass);
	}

}

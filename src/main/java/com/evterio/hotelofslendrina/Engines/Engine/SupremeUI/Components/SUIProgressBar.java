/*
 * Drives a UI progress bar: each parallel update turns value over maxValue into a fraction, writes
 * it into a handle rect's layout size, and can write a whole-number percent label into a text
 * component. The handle and label are found through child 0, child 1 or an object reference, and
 * the components found are cached in fields across frames. The static block registers the class in
 * the component dictionary under its serialized name. toJAVARuntime creates one runtime wrapper on
 * first call and reuses it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIComponent;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Linear.Injection.SUILinearInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIObjectReference;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIUnit;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

public class SUIProgressBar extends SUIComponent
{
    public static final String SERIALIZED_NAME = "SUIProgressBar";
    public static final Class SERIALIZED_CLASS_TYPE = SUIProgressBar.class;

    public enum Mode
    {Horizontal, Vertical;}
    public enum TargetObject
    {Child0, Child1, Other;}
    /**
     * Both converters match enum constants by name through valueOf, so a name missing from the
     * target enum throws IllegalArgumentException.
     */
    public static Mode convert(JAVARuntime.SUIProgressBar.Mode imageType)
    {return Mode.valueOf(imageType.toString());}
    public static JAVARuntime.SUIProgressBar.Mode convert(Mode imageType)
    {return JAVARuntime.SUIProgressBar.Mode.valueOf(imageType.toString());}

    /**
     * Runs once when the class loads, so the component is registered before any lookup by
     * serialized name or class.
     */
    static
    {
        ComponentDictionary.add(new DefaultComponentInterface()
        {
            @Override
            public Class getClassType() {return SERIALIZED_CLASS_TYPE;}
            @Override
            public String getSerializedName() {return SERIALIZED_NAME;}

            @Override
            public String getDisplayMenu() {return "SUI";}
        });
    }

    /**
     * Cached between frames and only replaced when updatePivotInstance finds it stale.
     */
    private SUIRect handleComp;
    private SUIText textComp;

    /**
     * Runtime wrapper, set from outside through setRuntime or created by toJAVARuntime.
     */
    Component run;

    /**
     * Child0 and Child1 pick a child by index; any other value makes lookups go through the
     * matching SUIObjectReference instead.
     */
    @Expose public SUICircularProgressBar.TargetObject handler = SUICircularProgressBar.TargetObject.Child0;
    @Expose public SUICircularProgressBar.TargetObject text = SUICircularProgressBar.TargetObject.Child1;
    /**
     * With these defaults the fraction is 50/100 = 0.5 and the label reads "50%".
     */
    @Expose public float value = 50;
    @Expose public float maxValue = 100;
    @Expose public boolean setText = true;
    @Expose public Mode mode = Mode.Horizontal;
    @Expose public boolean invert = false;

    /**
     * Returned by getComponentRequired; it names SUIRect as the class this component requires.
     */
    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME, "SUIRect");

    @Expose public final SUIObjectReference handlerReference;
    @Expose public final SUIObjectReference textReference;

    public SUIProgressBar()
    {
        super(SERIALIZED_NAME);
        handlerReference = new SUIObjectReference();
        textReference = new SUIObjectReference();
    }

    /**
     * Used by clone; the two references are stored as passed, so callers must hand in their own
     * instances.
     */
    public SUIProgressBar(SUICircularProgressBar.TargetObject handler, SUICircularProgressBar.TargetObject text,
                          SUIObjectReference handlerReference, SUIObjectReference textReference,
                          float value, float maxValue, boolean setText, Mode mode, boolean invert)
    {
        super(SERIALIZED_NAME);
        this.handler = handler;
        this.text = text;
        this.handlerReference = handlerReference;
        this.textReference = textReference;
        this.value = value;
        this.maxValue = maxValue;
        this.setText = setText;
        this.mode = mode;
        this.invert = invert;
    }

    public SUIProgressBar(Mode mode)
    {
        super(SERIALIZED_NAME);
        this.mode = mode;
        handlerReference = new SUIObjectReference();
        textReference = new SUIObjectReference();
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor)
    {
        super.parallelUpdate(gameObject, isEditor);
        // myRect is inherited; until it is set nothing is sized or labelled.
        if(myRect != null)
        {
            // For example value 30 and maxValue 120 give 30/120 = 0.25 before clamping.
            final float percentage = Mathf.clamp01(value/maxValue);

            // The result is stored back in the field so the next frame can reuse it.
            handleComp = updatePivotInstance(handleComp, handler, handlerReference, com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type.SUIRect);
            if(handleComp != null)
            {
                SUILayoutInjection layoutInjection = handleComp.getLayoutInjection();
                // The three injection types are handled by separate casts that set the same field
                // names; a handle with any other layout injection is left unchanged.
                if(layoutInjection instanceof SUILinearInjection)
                {
                    SUILinearInjection injection = (SUILinearInjection) layoutInjection;

                    switch (mode)
                    {
                        case Horizontal:
                            // The unit type is set to MatchParent next to the fraction; with
                            // invert, 0.25 becomes 1 - 0.25 = 0.75.
                            injection.widthUnitType = SUIUnit.UnitType.MatchParent;
                            injection.widthPercentage = invert? 1-percentage : percentage;

                            break;
                        case Vertical:
                            // Vertical mode writes only the height fields; the width settings are
                            // left as they were.
                            injection.heightUnitType = SUIUnit.UnitType.MatchParent;
                            injection.heightPercentage = invert? 1-percentage : percentage;

                            break;
                    }
                }
                else if(layoutInjection instanceof SUICoordinatorInjection)
                {
                    SUICoordinatorInjection injection = (SUICoordinatorInjection) layoutInjection;

                    switch (mode)
                    {
                        case Horizontal:
                            injection.widthUnitType = SUIUnit.UnitType.MatchParent;
                            injection.widthPercentage = invert? 1-percentage : percentage;

                            break;
                        case Vertical:
                            injection.heightUnitType = SUIUnit.UnitType.MatchParent;
                            injection.heightPercentage = invert? 1-percentage : percentage;

                            break;
                    }
                }
                else if(layoutInjection instanceof SUIConstraintInjection)
                {
                    SUIConstraintInjection injection = (SUIConstraintInjection) layoutInjection;

                    switch (mode)
                    {
                        case Horizontal:
                            injection.widthUnitType = SUIUnit.UnitType.MatchParent;
                            injection.widthPercentage = invert? 1-percentage : percentage;

                            break;
                        case Vertical:
                            injection.heightUnitType = SUIUnit.UnitType.MatchParent;
                            injection.heightPercentage = invert? 1-percentage : percentage;

                            break;
                    }
                }
            }

            // When setText is false the label lookup is skipped and textComp keeps whatever was
            // cached before.
            if(setText)
            {
                textComp = updatePivotInstance(textComp, text, textReference, com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type.SUIText);
                if(textComp != null)
                {
                    // The cast truncates, so 0.999 gives 99 and the label reads 100% only at a
                    // full fraction; invert does not change the label.
                    final int perct = (int) (100 * percentage);
                    textComp.setText(perct + "%");
                }
            }
        }
    }

    // Keeps the cached component while it still belongs to the target object, otherwise looks it up again
    private <T extends com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component> T updatePivotInstance(com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component currentComp, SUICircularProgressBar.TargetObject targetObject, SUIObjectReference suiObjectReference, com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type type)
    {
        // The cache is dropped when its object is garbage, when there are no children, or when
        // child 0 is another object; a null child 0 leaves it in place.
        if(targetObject == SUICircularProgressBar.TargetObject.Child0)
        {
            if(currentComp != null)
            {
                if(ObjectUtils.isGarbage(currentComp.gameObject))
                    currentComp = null;
                else
                {
                    if(gameObject.childrenCount() > 0)
                    {
                        GameObject child = gameObject.childAt(0);
                        if(child != null)
                        {
                            if(currentComp.gameObject != child)
                                currentComp = null;
                        }
                    }
                    else
                        currentComp = null;
                }
            }
            if(currentComp == null)
            {
                // A fresh lookup needs at least one child, and findComponent may still yield null,
                // in which case the lookup repeats next frame.
                if(gameObject.childrenCount() <= 0)
                    return null;
                GameObject child = gameObject.childAt(0);
                if(child == null)
                    return null;
                currentComp = child.findComponent(type);
            }
            // Unchecked cast; the result is only safe because callers pass a type that matches the
            // field they assign it to.
            return (T) currentComp;
        }
        else if(targetObject == SUICircularProgressBar.TargetObject.Child1)
        {
            // Same checks as the Child0 branch, but child 1 needs at least two children.
            if(currentComp != null)
            {
                if(ObjectUtils.isGarbage(currentComp.gameObject))
                    currentComp = null;
                else
                {
                    if(gameObject.childrenCount() > 1)
                    {
                        GameObject child = gameObject.childAt(1);
                        if(child != null)
                        {
                            if(currentComp.gameObject != child)
                                currentComp = null;
                        }
                    }
                    else
                        currentComp = null;
                }
            }
            if(currentComp == null)
            {
                // Fewer than two children means nothing to look up, so null is returned.
                if(gameObject.childrenCount() <= 1)
                    return null;
                GameObject child = gameObject.childAt(1);
                if(child == null)
                    return null;
                currentComp = child.findComponent(type);
            }
            return (T) currentComp;
        }
        // For any other target the reference is refreshed and searched on every call; currentComp
        // is ignored, so nothing is reused between frames here.
        suiObjectReference.update();
        if(suiObjectReference.getObject() == null)
            return null;
        return (T) suiObjectReference.searchComp(type);
    }

    @Override
    public String getTittle()
    {return SERIALIZED_NAME;}

    @Override
    public com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type getType()
    {return com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type.SUIProgressBar;}

    /**
     * Settings are copied and references cloned, but the cached components and the runtime wrapper
     * are not, so the copy resolves its own.
     */
    @Override
    public com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component clone()
    {return new SUIProgressBar(handler, text, handlerReference.clone(), textReference.clone(), value, maxValue, setText, mode, invert);}

    @Override
    public ComponentRequired getComponentRequired()
    {return componentRequired;}

    public SUICircularProgressBar.TargetObject getHandler()
    {return handler;}
    public void setHandler(SUICircularProgressBar.TargetObject handler)
    {this.handler = handler;}
    public SUICircularProgressBar.TargetObject getText()
    {return text;}
    /**
     * Overloads the name of the boolean field; the flag itself is changed through setSetText.
     */
    public void setText(SUICircularProgressBar.TargetObject text)
    {this.text = text;}
    public SUIObjectReference getHandlerReference()
    {return handlerReference;}
    public SUIObjectReference getTextReference()
    {return textReference;}
    public float getValue()
    {return value;}
    public void setValue(float value)
    {this.value = value;}
    public float getMaxValue()
    {return maxValue;}
    public void setMaxValue(float maxValue)
    {this.maxValue = maxValue;}
    public boolean isSetText()
    {return setText;}
    public void setSetText(boolean setText)
    {this.setText = setText;}
    public Mode getMode()
    {return mode;}
    public void setMode(Mode mode)
    {this.mode = mode;}
    public boolean isInvert()
    {return invert;}
    public void setInvert(boolean invert)
    {this.invert = invert;}
    @Override
    public void setRuntime(Component run) {this.run = run;}
    /**
     * The first call builds the wrapper around this component and caches it, so later calls return
     * the same object.
     */
    @Override
    public Component toJAVARuntime()
    {return run == null ? (this.run = new JAVARuntime.SUIProgressBar(this)) : run;}
}

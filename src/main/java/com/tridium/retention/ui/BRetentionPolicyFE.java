package com.tridium.retention.ui;

import com.tridium.platform.ui.util.BBox;

import javax.baja.agent.AgentFilter;
import javax.baja.gx.BImage;
import javax.baja.registry.TypeInfo;
import javax.baja.retention.BIDomainRetentionPolicy;
import javax.baja.retention.BIRetainable;
import javax.baja.retention.BISimpleRetentionPolicy;
import javax.baja.retention.BRetentionPolicy;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BButton;
import javax.baja.ui.BMenu;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Shows the retention policy types as a menu action
 */
public class BRetentionPolicyFE extends BWbFieldEditor
{
  /**
   * Constructor
   * @param retainable
   */
  public BRetentionPolicyFE(final Type retainable)
  {
    // The no-arg constructor builds the widgets first. The type set here takes precedence over any
    // context facet.
    this();
    setRetainableType(retainable);
  }

  public BRetentionPolicyFE()
  {
    BFlowPane outer = new BFlowPane(BHalign.left);
    // The inner editor starts as a BTimeSinceLastModifiedFE. doLoadValue swaps it out when the
    // loaded policy has a different default editor.
    outer.add(null, editorPane = new BEdgePane(null, null, null, null, fieldEditor = new BTimeSinceLastModifiedFE()));
    linkTo(fieldEditor, BWbFieldEditor.pluginModified, this.setModified);
    button = new BButton(BImage.make(BIcon.std("open.png")));
    button.setButtonStyle(BButtonStyle.toolBar);
    button.setMenuController(new MenuController());
    outer.add(null, new BBox(3.0, 0.0));
    outer.add(null, button);

    this.setContent(outer);
  }

  /**
   * Set the type of the domain object being retained by the retention policy
   * @param retainableType
   */
  public void setRetainableType(final Type retainableType)
  {
    this.retainableType = retainableType;
  }

  /**
   * Get the domain type for the retention policy. If it is not set it will come from the enclosing context Facet under name "retainableType"
   * @param cx enclosing context
   * @return Type
   */
  public Type getRetainableType(final Context cx)
  {
    // Order of lookup: the explicit type, then BIRetainable.TYPE when there is no context, then
    // the "retainableType" facet, which defaults to "batchJob:IRetainable".
    return this.retainableType == null ? (cx == null ? BIRetainable.TYPE : Sys.getType(cx.getFacets().gets("retainableType", "batchJob:IRetainable"))) : this.retainableType;
  }

  /**
   * For retention policies that extend BIDomainRetentionPolicy, you can restrict the displayed policies to contain the given domain type in one of their applicable types.
   * If no domain type is given, then all retention policies are candidates.
   * @param domainType
   */
  public void setDomainType(final Type domainType)
  {
    this.domainType = domainType;
  }

  /**
   * Get the domain type. If this value is set the candidate policies will be only those whose applicable domains contain this Type. If no domain is given then
   * any domain is applicable. If not set this class will look for a Facet named "domainType" on the enclosing context.
   * @param cx enclosing context
   * @return domain Type for retention policies
   */
  public Type getDomainType(final Context cx)
  {
    if (this.domainType == null)
    {
      // A null result means no domain restriction. This happens when there is no context or no
      // "domainType" facet.
      if (cx == null) return null;
      String domainTypeString = cx.getFacets().gets("domainType", null);
      return domainTypeString == null ? null : Sys.getType(domainTypeString);
    }
    else
    {
      return this.domainType;
    }
  }

  /**
   * Sets readonly on sub components
   * @param readonly
   */
  protected void doSetReadonly(final boolean readonly)
  {
    this.button.setEnabled(!readonly);
    this.fieldEditor.setReadonly(readonly);
  }

  /**
   * Get the field editor type for the supplied BValue
   * @param valueInfo typeInfo
   * @return
   */
  protected TypeInfo getFEType(final TypeInfo valueInfo)
  {
    // Picks the default agent among the field editors registered for the value's type.
    return Sys.getRegistry().getAgents(valueInfo).filter(fieldEditorFilter).getDefault().getAgentType();
  }

  /**
   * Loads a value onto this widget. Typically this is delegated
   * down to our fields/child widgets.
   */
  protected void doLoadValue(final BObject value, final Context cx)
  {
    // check the type we have and which type we need, if they differ then replace this fe with the revelant one
    TypeInfo feTypeInfo = getFEType(value.getType().getTypeInfo());
    // When the policy type changes, a matching editor replaces the inner one. It is relinked so
    // its edits still mark this editor modified.
    if (!this.fieldEditor.getType().getTypeInfo().equals(feTypeInfo))
    {
      this.fieldEditor = BWbFieldEditor.makeFor(value);
      linkTo(this.fieldEditor, BWbFieldEditor.pluginModified, this.setModified);
      this.editorPane.setCenter(this.fieldEditor);
    }
    this.fieldEditor.loadValue(value, cx);
    // create a menu containing all assigned types
    if (menu != null) return;

    // The menu is built only on the first load. Later loads, including those from
    // ChangePolicyTypeCommand, keep it, even if the context facets differ.
    menu = new BMenu();

    Type retainableType = getRetainableType(cx);
    Type domainType = getDomainType(cx);
    // With no retainable type the menu stays empty. Because menu is already assigned, it is never
    // rebuilt.
    if (retainableType == null) return;

    // get all retention policy extensions of BRetentionPolicy
    TypeInfo[] policies = Sys.getRegistry().getTypes(BRetentionPolicy.TYPE.getTypeInfo());
    for (int i = 0; i < policies.length; i++)
    {
      TypeInfo policy = policies[i];
      // Abstract and interface types cannot be instantiated, so they are skipped, as is any entry
      // equal to this editor's TYPE.
      if (policy.isAbstract() || policy.isInterface() || policy.equals(TYPE.getTypeInfo())) continue;

      // A default instance is created only to ask which types the policy applies to.
      BValue instance = (BValue)policy.getInstance();
      boolean added = false;
      // check domain retention policies against the domain type
      if (domainType != null && instance instanceof BIDomainRetentionPolicy)
      {
        // get the applicable domain objects
        Type[] applicableDomains = ((BIDomainRetentionPolicy)instance).getApplicableDomainTypes();
        // find if it matches the provided domain provided to the fe
        for (int j = 0; j < applicableDomains.length; j++)
        {
          // Matches when the domain type is the applicable type or a subtype of it.
          if (domainType.is(applicableDomains[j]))
          {
            menu.add(null, new ChangePolicyTypeCommand(this, policy));
            // Setting added keeps a policy that is both a domain and a simple policy from being
            // added to the menu twice.
            added = true;
            break;
          }
        }
      }
      // do simple retention policy if we didnt get a match with the domain check above
      if (!added && instance instanceof  BISimpleRetentionPolicy)
      {
        // This check is reached by simple policies, and by domain policies that did not match or
        // were not checked because no domain type is set.
        Type[] applicableRetainables = ((BISimpleRetentionPolicy)instance).getApplicableRetainableTypes();
        // if the domain object in question matches any of the applicable one add it to the menu
        for (int j = 0; j < applicableRetainables.length; j++)
        {
          // Matches when the retainable type is the applicable type or a subtype of it.
          if (retainableType.is(applicableRetainables[j]))
          {
            menu.add(null, new ChangePolicyTypeCommand(this, policy));
            break;
          }
        }
      }
    }
  }

  /**
   * Save the value currently displayed
   */
  protected BObject doSaveValue(BObject current, Context cx) throws Exception
  {
    // Delegates to the current inner editor, so the saved value has the type of the last policy
    // chosen from the menu.
    return this.fieldEditor.saveValue(cx);
  }

  /**
   * Return the type for this Field Editor
   * @return BRetentionPolicyFE.TYPE
   */
  public Type getType() { return BRetentionPolicyFE.TYPE; }

  private BEdgePane editorPane;
  private BWbFieldEditor fieldEditor;
  private Type retainableType = null;
  private Type domainType = null;
  private BMenu menu = null;

  /** menu button */
  private BButton button;

  /**
   * menuController monitors a menu button and passes the menu back when the button is pushed.
   */
  class MenuController implements BAbstractButton.MenuController
  {
    public boolean isMenuDistinct() { return false; }
    public BMenu getMenu(BAbstractButton abstractButton)
    {
      // Before the first doLoadValue this returns null.
      return menu;
    }
  }

  protected static final AgentFilter fieldEditorFilter =
    AgentFilter.is(BWbFieldEditor.TYPE);

  public static final Type TYPE = Sys.loadType(BRetentionPolicyFE.class);

  private static class ChangePolicyTypeCommand extends Command
  {
    private TypeInfo info;
    private final BRetentionPolicyFE owner;
    public ChangePolicyTypeCommand(BRetentionPolicyFE fe, TypeInfo info)
    {
      // The label and icon are resolved with the editor's context at the time the menu is built.
      super(fe, info.getDisplayName(fe.getCurrentContext()), 
             BImage.make(info.getIcon(fe.getCurrentContext())), null, null);
      owner = fe;
      this.info = info;
    }

    public CommandArtifact doInvoke()
    {
      // Choosing the type already shown does nothing, so edits in progress are kept.
      if (owner.getCurrentValue().getType().getTypeInfo().equals(info)) return null;
      // Loads a default instance of the chosen type, which also swaps the inner editor. It is then
      // marked modified because the new value has not been saved yet.
      owner.loadValue((BValue)info.getInstance(), owner.getCurrentContext());
      owner.setModified();
      return null;
    }
  }
}

/*
 * Static entry points that start each fluent builder chain, since the builder constructors are
 * protected and reachable only within this package or from subclasses.
 */
package com.calretro.pacs.evo.client.forms.builder;

public class FormsBuilder {

	public static FormBuilder  Form(){ return new FormBuilder();}
	public static GroupBuilder FormGroup(){ return new GroupBuilder(); }
	public static LabeledControlBuilder LabeledControl( String label ){ return new LabeledControlBuilder(label); }
	public static KeyValuePairBuilder KeyValuePair( String label ){ return new KeyValuePairBuilder(label); }
}

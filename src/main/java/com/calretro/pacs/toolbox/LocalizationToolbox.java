/*
 * Builds lists of EnumDescriptor objects for enum constants, setting each display name to the
 * localized text of the descriptor's message resource. The array variant sorts its result; the
 * varargs variant keeps input order and can transform the text.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.descriptors.localization.EnumDescriptor;

import mellevex.util.LocalizedMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

public class LocalizationToolbox {

  public static <E extends Enum<E>> List<EnumDescriptor<E>> enumToDescriptor(E[] enumValues) {
    List<EnumDescriptor<E>> descriptorList = new ArrayList<>(enumValues.length);
    for (E enumValue : enumValues) {
      EnumDescriptor<E> descriptor = new EnumDescriptor<E>(enumValue);
      String msgResource = descriptor.getMessageResource();
      if (msgResource != null) {
        descriptor.setDisplayName(LocalizedMessage.getSimpleMessage(msgResource));
      }
      descriptorList.add(descriptor);
    }
    // Sorts by EnumDescriptor's natural ordering; the varargs overload skips this step.
    Collections.sort(descriptorList);
    return descriptorList;
  }

  /**
   * Convert enum values to {@link EnumDescriptor}s whose display names are localized via {@link LocalizedMessage}.
   * In addition, a mapping function can be applied to the localized value.
   */
  @SafeVarargs
  public static <E extends Enum<E>> List<EnumDescriptor<E>> enumToDescriptor(UnaryOperator<String> mapper, E... enumValues) {
    // The result keeps the order of enumValues.
    List<EnumDescriptor<E>> descriptorList = new ArrayList<>(enumValues.length);
    for (E enumValue : enumValues) {
      EnumDescriptor<E> descriptor = new EnumDescriptor<E>(enumValue);
      String msgResource = descriptor.getMessageResource();
      if (msgResource != null) {
        // A null mapper gives the plain localized text. A descriptor with no message resource
        // keeps whatever display name it was constructed with.
        if (mapper == null) {
          descriptor.setDisplayName(LocalizedMessage.getSimpleMessage(msgResource));
        } else {
          descriptor.setDisplayName(mapper.apply(LocalizedMessage.getSimpleMessage(msgResource)));
        }
      }
      descriptorList.add(descriptor);
    }
    return descriptorList;
  }


}

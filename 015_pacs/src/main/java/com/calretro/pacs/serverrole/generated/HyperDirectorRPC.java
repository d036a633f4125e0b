/*
 * Holds the protocol buffer schema for serverrole.proto as a parsed file descriptor, together with
 * one descriptor and one reflection accessor table for each of its seven message types. The static
 * initializer runs once when the class loads. It parses the embedded serialized descriptor, and an
 * assigner callback stores the resulting root. It then looks up each message type by its position
 * and pairs it with the property names used for reflective field access. After loading nothing is
 * reassigned, and callers reach the whole schema through getDescriptor.
 */
package com.calretro.pacs.serverrole.generated;

public final class HyperDirectorRPC {
  /**
   * The private constructor makes this a static-only holder that is never instantiated.
   */
  private HyperDirectorRPC() {}

  /**
   * Registers nothing, because the body is empty and any registry passed in is left unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {}

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // ExtensionRegistry extends ExtensionRegistryLite, so the cast only widens, and both overloads
    // behave the same way.
    registerAllExtensions((com.google.protobuf.ExtensionRegistryLite) registry);
  }

  /**
   * Each descriptor and accessor-table pair below is final and package-private, and the static
   * block assigns each one exactly once.
   */
  static final com.google.protobuf.Descriptors.Descriptor internal_static_rpc_Empty_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_rpc_Empty_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor internal_static_rpc_UpdateRequest_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_rpc_UpdateRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor internal_static_rpc_RegRequest_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_rpc_RegRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor internal_static_rpc_RegReply_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_rpc_RegReply_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor internal_static_rpc_RcRequest_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_rpc_RcRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor internal_static_rpc_RcReply_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_rpc_RcReply_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor internal_static_rpc_CtrlRequest_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_rpc_CtrlRequest_fieldAccessorTable;

  /**
   * Returns the root stored by the assigner, which the static block calls before any of its own
   * getDescriptor lookups.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }

  /**
   * This field is not final because the anonymous assigner sets it, rather than the initializer
   * assigning it directly.
   */
  private static com.google.protobuf.Descriptors.FileDescriptor descriptor;

  static {
    // Each character stands for one byte of the serialized descriptor, so editing any literal
    // changes or breaks the parsed schema. The pieces are concatenated at compile time.
    String[] descriptorData =
        new String[] {
          "\n\020serverrole.proto\022\003rpc\"\007\n\005Empty\"\037\n\rUpdat"
              + "eRequest\022\016\n\006config\030\001 \001(\t\"3\n\nRegRequest\022"
              + "\020\n\010hostname\030\001 \001(\t\022\023\n\013localConfig\030\002 \001(\t\""
              + "\032\n\010RegReply\022\016\n\006config\030\001 \001(\t\"Q\n\tRcReques"
              + "t\022\037\n\007command\030\001 \001(\0162\016.rpc.RcCommand\022\022\n\npar"
              + "ameters\030\002 \001(\t\022\017\n\007verbose\030\003 \001(\b\":\n\007RcRepl"
              + "y\022\020\n\010exitCode\030\001 \001(\005\022\016\n\006output\030\002 \001(\t\022\r\n\005"
              + "error\030\003 \001(\t\"f\n\013CtrlRequest\022\021\n\tcomponent\030"
              + "\001 \001(\t\022\037\n\007command\030\002 \001(\0162\016.rpc.RcCommand\022\022\n"
              + "\nparameters\030\003 \001(\t\022\017\n\007verbose\030\004 \001(\b*\205\001\n\tR"
              + "cCommand\022\t\n\005start\020\000\022\010\n\004stop\020\001\022\n\n\006status"
              + "\020\002\022\t\n\005setup\020\003\022\t\n\005shell\020\004\022\013\n\007crontab\020\005\022\013\n"
              + "\007monitor\020\006\022\013\n\007capture\020\007\022\016\n\nlistbackup\020\b"
              + "\022\n\n\006config\020\t2\374\001\n\rHyperDirector\022,\n\010registe"
              + "r\022\017.rpc.RegRequest\032\r.rpc.RegReply\"\000\022+\n"
              + "\nderegister\022\017.rpc.RegRequest\032\n.rpc.Empty"
              + "\"\000\0220\n\014configUpdate\022\022.rpc.UpdateRequest"
              + "\032\n.rpc.Empty\"\000\022+\n\trcCommand\022\016.rpc.RcRe"
              + "quest\032\014.rpc.RcReply\"\000\0221\n\rcomponentCtrl"
              + "\022\020.rpc.CtrlRequest\032\014.rpc.RcReply\"\000B8\n\""
              + "com.calretro.pacs.serverrole.generatedB\020Hype"
              + "rDirectorRPCP\001b\006proto3"
        };
    // This callback receives the built root descriptor. Returning null means no extension registry
    // is filled in after the build.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.protobuf.Descriptors.FileDescriptor root) {
            // Storing the root here is what makes getDescriptor non-null for the lookups that
            // follow.
            descriptor = root;
            return null;
          }
        };
    // Builds the descriptor with an empty dependency array and invokes the assigner before
    // returning, so descriptor is set by the next statement.
    com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
        descriptorData, new com.google.protobuf.Descriptors.FileDescriptor[] {}, assigner);
    // Message types are fetched by index, from 0 for the Empty fields to 6 for the CtrlRequest
    // fields. Each index must match the message's position in the descriptor, or a table would be
    // built against the wrong type.
    internal_static_rpc_Empty_descriptor = getDescriptor().getMessageTypes().get(0);
    // The empty name array gives this message's table no fields to expose through reflection.
    internal_static_rpc_Empty_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_rpc_Empty_descriptor, new String[] {});
    // A single property name, Config, is supplied for the message at index 1.
    internal_static_rpc_UpdateRequest_descriptor = getDescriptor().getMessageTypes().get(1);
    internal_static_rpc_UpdateRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_rpc_UpdateRequest_descriptor,
            new String[] {
              "Config",
            });
    // These names are matched in order to the descriptor's fields, so their count and sequence
    // must agree with that message.
    internal_static_rpc_RegRequest_descriptor = getDescriptor().getMessageTypes().get(2);
    internal_static_rpc_RegRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_rpc_RegRequest_descriptor,
            new String[] {
              "Hostname", "LocalConfig",
            });
    // This table reuses the Config name, just as index 1 does, but it is bound to the descriptor
    // at index 3.
    internal_static_rpc_RegReply_descriptor = getDescriptor().getMessageTypes().get(3);
    internal_static_rpc_RegReply_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_rpc_RegReply_descriptor,
            new String[] {
              "Config",
            });
    // The trailing comma is legal Java and adds no array element.
    internal_static_rpc_RcRequest_descriptor = getDescriptor().getMessageTypes().get(4);
    internal_static_rpc_RcRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_rpc_RcRequest_descriptor,
            new String[] {
              "Command", "Parameters", "Verbose",
            });
    // The names ExitCode, Output and Error pair in order with the fields of the message at index
    // 5.
    internal_static_rpc_RcReply_descriptor = getDescriptor().getMessageTypes().get(5);
    internal_static_rpc_RcReply_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_rpc_RcReply_descriptor,
            new String[] {
              "ExitCode", "Output", "Error",
            });
    // Component comes ahead of Command, Parameters and Verbose here, so this order follows this
    // message's own fields rather than mirroring the index 4 table.
    internal_static_rpc_CtrlRequest_descriptor = getDescriptor().getMessageTypes().get(6);
    internal_static_rpc_CtrlRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_rpc_CtrlRequest_descriptor,
            new String[] {
              "Component", "Command", "Parameters", "Verbose",
            });
  }

  // @@protoc_insertion_point(outer_class_scope)
}

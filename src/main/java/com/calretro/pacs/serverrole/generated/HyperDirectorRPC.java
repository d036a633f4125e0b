/*
 * Builds the protobuf descriptor for a set of message types in package rpc, once per class load,
 * and exposes one descriptor and one reflection accessor table per message type. The first static
 * block checks the protobuf runtime version. The second parses the embedded serialized file
 * description into a FileDescriptor. It then takes each top-level message type by its position, 0
 * through 30, and three more types from their parents' nested types, pairing each with the
 * capitalized field names used for reflective access. Every lookup depends on the file descriptor
 * being built first, and each nested lookup depends on its parent being assigned before it.
 */
package com.calretro.pacs.serverrole.generated;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.RuntimeVersion;

/**
 * Holds only static state. Class initialization runs the two static blocks in source order, so the
 * runtime version check always happens before any descriptor text is parsed.
 */
public final class HyperDirectorRPC {
  /**
   * Private so no instance can be created; every member of the class is static.
   */
  private HyperDirectorRPC() {
  }

  static {
    // Throws during class initialization if the protobuf runtime on the classpath cannot serve
    // code that expects the stated major, minor and patch numbers. The class name is passed so the
    // error names this class. Because this block comes first, an incompatible runtime stops
    // loading before any descriptor parsing starts.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 28,
      /* patch= */ 1,
      /* suffix= */ "",
      HyperDirectorRPC.class.getName());
  }

  /**
   * Registers nothing, since the body is empty, so a registry passed here comes back unchanged.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  /**
   * ExtensionRegistry extends ExtensionRegistryLite, so this overload only narrows the argument
   * and forwards it, doing nothing beyond what the lite overload does.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    // The cast makes the compiler pick the lite overload; without it the call would resolve to
    // this same method and recurse until the stack overflows.
    registerAllExtensions((ExtensionRegistryLite) registry);
  }

  /**
   * Descriptor of the message type at index 0 of the file's top-level types. Like every descriptor
   * and table field here it is static final, so Java requires the static block to assign it
   * exactly once; dropping an assignment stops compilation.
   */
  static final Descriptors.Descriptor
    internal_static_rpc_Empty_descriptor;

  /**
   * Reflection accessor table paired with the descriptor above. It is package-private, which lets
   * code in the same package reach it without a getter.
   */
  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_Empty_fieldAccessorTable;

  /**
   * Descriptor at index 1, whose table lists the single name Config; the next several pairs follow
   * the same pattern with rising indices.
   */
  static final Descriptors.Descriptor
    internal_static_rpc_UpdateRequest_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_UpdateRequest_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_RegRequest_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_RegRequest_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_RegReply_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_RegReply_fieldAccessorTable;

  /**
   * Descriptor at index 4, the first type here whose table lists four names.
   */
  static final Descriptors.Descriptor
    internal_static_rpc_RcRequest_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_RcRequest_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_RcReply_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_RcReply_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_CtrlRequest_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_CtrlRequest_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_VersionReply_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_VersionReply_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_LicenseReply_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_LicenseReply_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_IntracomReply_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_IntracomReply_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_CDFRequest_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_CDFRequest_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_CDFReply_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_CDFReply_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_RSRequest_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_RSRequest_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_RSReply_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_RSReply_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_ValRequest_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_ValRequest_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_ValReply_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_ValReply_fieldAccessorTable;

  /**
   * Descriptor at index 16; it is also the parent of the two entry types declared right after it.
   */
  static final Descriptors.Descriptor
    internal_static_rpc_MonitorPageParamsResponse_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_MonitorPageParamsResponse_fieldAccessorTable;

  /**
   * Descriptor of a type nested in the one at index 16, taken from that parent's nested types
   * rather than from the file's top-level list.
   */
  static final Descriptors.Descriptor
    internal_static_rpc_MonitorPageParamsResponse_PostprocessorMapEntry_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_MonitorPageParamsResponse_PostprocessorMapEntry_fieldAccessorTable;

  /**
   * Second type nested in the same parent, at nested index 1.
   */
  static final Descriptors.Descriptor
    internal_static_rpc_MonitorPageParamsResponse_PartitionMapEntry_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_MonitorPageParamsResponse_PartitionMapEntry_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_MonitorGraphCollectorRequest_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_MonitorGraphCollectorRequest_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_MonitorGraphCollectorResponse_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_MonitorGraphCollectorResponse_fieldAccessorTable;

  /**
   * Descriptor at index 19, whose table lists nine names.
   */
  static final Descriptors.Descriptor
    internal_static_rpc_CheckLicenseReply_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_CheckLicenseReply_fieldAccessorTable;

  /**
   * Descriptor at index 20, whose table has eleven names, the longest list in this class.
   */
  static final Descriptors.Descriptor
    internal_static_rpc_PluginData_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_PluginData_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_EDRequest_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_EDRequest_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_EDReply_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_EDReply_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_MonitorStatCollectorRequest_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_MonitorStatCollectorRequest_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_MonitorStatCollectorResponse_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_MonitorStatCollectorResponse_fieldAccessorTable;

  /**
   * Descriptor of the one type nested in the message at index 24, reached through that parent's
   * nested types.
   */
  static final Descriptors.Descriptor
    internal_static_rpc_MonitorStatCollectorResponse_MetricsNameEntry_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_MonitorStatCollectorResponse_MetricsNameEntry_fieldAccessorTable;

  /**
   * The remaining six pairs cover top-level indices 25 through 30, in three request and reply
   * pairs with one and two names each.
   */
  static final Descriptors.Descriptor
    internal_static_rpc_CheckIPRequest_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_CheckIPRequest_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_CheckIPReply_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_CheckIPReply_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_CheckMySQLRequest_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_CheckMySQLRequest_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_CheckMySQLReply_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_CheckMySQLReply_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_CheckTomcatRequest_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_CheckTomcatRequest_fieldAccessorTable;

  static final Descriptors.Descriptor
    internal_static_rpc_CheckTomcatReply_descriptor;

  static final GeneratedMessage.FieldAccessorTable
    internal_static_rpc_CheckTomcatReply_fieldAccessorTable;

  /**
   * Returns the FileDescriptor built in the static block. Another class can only run this after
   * class initialization has finished, so it never returns the unassigned value. If initialization
   * threw, the JVM raises an error here instead.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Left non-final because it is assigned partway through the static block. It stays null until
   * the build call below returns, so every getDescriptor lookup in the block must come after that
   * call.
   */
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // Holds the serialized file description as escaped string text, which the library reads back
    // as raw bytes. Each piece is a compile-time constant joined with +, so the array has a single
    // element. Changing any character changes the parsed bytes, and can make the build call fail
    // or shift the positions that the lookups below depend on.
    String[] descriptorData = {
      "\n\020serverrole.proto\022\003rpc\"\007\n\005Empty\"\037\n\rUpda" +
      "teRequest\022\016\n\006config\030\001 \001(\t\"3\n\nRegRequest\022" +
      "\020\n\010hostname\030\001 \001(\t\022\023\n\013localConfig\030\002 \001(\t\"" +
      "\032\n\010RegReply\022\016\n\006config\030\001 \001(\t\"`\n\tRcRequest" +
      "\022\037\n\007command\030\001 \001(\0162\016.rpc.RcCommand\022\022\n\npar" +
      "ameters\030\002 \001(\t\022\017\n\007verbose\030\003 \001(\010\022\r\n\005color\030" +
      "\004 \001(\010\":\n\007RcReply\022\020\n\010exitCode\030\001 \001(\005\022\016\n\006out" +
      "put\030\002 \001(\t\022\r\n\005error\030\003 \001(\t\"f\n\013CtrlRequest\022" +
      "\021\n\tcomponent\030\001 \001(\t\022\037\n\007command\030\002 \001(\0162\016.rp" +
      "c.RcCommand\022\022\n\nparameters\030\003 \001(\t\022\017\n\007verbos" +
      "e\030\004 \001(\010\"n\n\014VersionReply\022\016\n\006server\030\001 \001(\t\022\016" +
      "\n\006viewer\030\002 \001(\t\022\016\n\006plugin\030\003 \001(\t\022\016\n\006asroot" +
      "\030\004 \001(\t\022\020\n\010platform\030\005 \001(\t\022\014\n\004paas\030\006 \001(\t\"\235" +
      "\001\n\014LicenseReply\022\020\n\010services\030\001 \001(\t\022\016\n\006sit" +
      "eid\030\002 \001(\t\022\017\n\007plugins\030\003 \001(\t\022\022\n\ndevicesnum" +
      "\030\004 \001(\t\022\021\n\tordersnum\030\005 \001(\t\022\020\n\busersnum\030\006 " +
      "\001(\t\022\022\n\nstudiesnum\030\007 \001(\t\022\r\n\005error\030\010 \001(\t\" " +
      "\n\rIntracomReply\022\017\n\007message\030\001 \001(\t\":\n\nCDFR" +
      "equest\022\016\n\006folder\030\001 \001(\t\022\014\n\004file\030\002 \001(\t\022\016\n\006" +
      "create\030\003 \001(\010\"\031\n\010CDFReply\022\r\n\005error\030\001 \001(\t\"" +
      ">\n\tRSRequest\022\014\n\004file\030\001 \001(\t\022\022\n\norigmounts" +
      "\030\002 \003(\t\022\017\n\007verbose\030\003 \001(\010\")\n\007RSReply\022\r\n\005er" +
      "ror\030\001 \001(\t\022\017\n\007message\030\002 \001(\t\"\033\n\nValRequest" +
      "\022\r\n\005param\030\001 \001(\t\")\n\010ValReply\022\r\n\005error\030\001 \001" +
      "(\t\022\016\n\006result\030\002 \001(\t\"\241\002\n\031MonitorPageParams" +
      "Response\022N\n\020postprocessorMap\030\001 \003(\01324.rp" +
      "c.MonitorPageParamsResponse.Postprocesso" +
      "rMapEntry\022F\n\014partitionMap\030\002 \003(\01320.rpc.M" +
      "onitorPageParamsResponse.PartitionMapEnt" +
      "ry\032\67\n\025PostprocessorMapEntry\022\013\n\003key\030\001 \001(\t" +
      "\022\r\n\005value\030\002 \001(\t:\0028\001\0323\n\021PartitionMapEntry" +
      "\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\t:\0028\001\"m\n\034Moni" +
      "torGraphCollectorRequest\022\016\n\006hostId\030\001 \001(\t" +
      "\022\025\n\rselectedStats\030\002 \003(\t\022\026\n\016statDateStrin" +
      "g\030\003 \001(\t\022\016\n\006reload\030\004 \001(\b\"/\n\035MonitorGraphC" +
      "ollectorResponse\022\016\n\006result\030\001 \001(\005\"\314\001\n\021Chec" +
      "kLicenseReply\022\n\n\002ct\030\001 \001(\t\022\021\n\tuserCount\030\002" +
      " \001(\005\022\023\n\013deviceCount\030\003 \001(\005\022\r\n\005flags\030\004 \001(\005" +
      "\022\022\n\nstudyCount\030\005 \001(\005\022\022\n\norderCount\030\006 \001(\005" +
      "\022\027\n\017farmServerCount\030\007 \001(\005\022 \n\007plugins\030\010 \003" +
      "(\0132\017.rpc.PluginData\022\021\n\texception\030\t \001(\t\"\323" +
      "\001\n\nPluginData\022\014\n\004name\030\001 \001(\t\022\021\n\tshortNam" +
      "e\030\002 \001(\t\022\017\n\007version\030\003 \001(\t\022\016\n\006vendor\030\004 \001(\t" +
      "\022\017\n\007maxUser\030\005 \001(\005\022\021\n\tipaddress\030\006 \001(\t\022\021\n\t" +
      "installer\030\007 \001(\t\022\022\n\npluginFile\030\010 \001(\t\022\016\n\006i" +
      "sFree\030\t \001(\010\022\025\n\risLicenseOnly\030\n \001(\010\022\021\n\tis" +
      "Enabled\030\013 \001(\010\"/\n\tEDRequest\022\020\n\010serverid\030\001" +
      " \001(\t\022\020\n\010isEnable\030\002 \001(\010\"\030\n\007EDReply\022\r\n\005erro" +
      "r\030\001 \001(\t\"T\n\033MonitorStatCollectorRequest\022\016\n" +
      "\006hostId\030\001 \001(\t\022\025\n\rselectedStats\030\002 \003(\t\022\016\n\006" +
      "reload\030\003 \001(\b\"\255\001\n\034MonitorStatCollectorRes" +
      "ponse\022\020\n\010serverId\030\001 \001(\t\022G\n\013metricsName\030\002" +
      " \003(\01322.rpc.MonitorStatCollectorResponse." +
      "MetricsNameEntry\0322\n\020MetricsNameEntry\022\013\n\003" +
      "key\030\001 \001(\t\022\r\n\005value\030\002 \001(\t:\0028\001\"!\n\016CheckIPR" +
      "equest\022\017\n\007verbose\030\001 \001(\b\"0\n\014CheckIPReply\022\017" +
      "\n\007isError\030\001 \001(\b\022\017\n\007message\030\002 \001(\t\"$\n\021Che" +
      "ckMySQLRequest\022\017\n\007verbose\030\001 \001(\b\"3\n\017Chec" +
      "kMySQLReply\022\017\n\007isError\030\001 \001(\b\022\017\n\007message\030" +
      "\002 \001(\t\"%\n\022CheckTomcatRequest\022\017\n\007verbose\030\001" +
      " \001(\b\"4\n\020CheckTomcatReply\022\017\n\007isError\030\001 \001(" +
      "\b\022\017\n\007message\030\002 \001(\t*\205\001\n\tRcCommand\022\t\n\005star" +
      "t\020\000\022\010\n\004stop\020\001\022\n\n\006status\020\002\022\t\n\005setup\020\003\022\t\n\005" +
      "shell\020\004\022\013\n\007crontab\020\005\022\013\n\007monitor\020\006\022\013\n\007cap" +
      "ture\020\007\022\016\n\nlistbackup\020\010\022\n\n\006config\020\t2\277\010\n\r" +
      "HyperDirector\022,\n\010register\022\017.rpc.RegReque" +
      "st\032\r.rpc.RegReply\"\000\022+\n\nderegister\022\017.rpc.R" +
      "egRequest\032\n.rpc.Empty\"\000\0220\n\014configUpdate\022" +
      "\022.rpc.UpdateRequest\032\n.rpc.Empty\"\000\022+\n\trcComm" +
      "and\022\016.rpc.RcRequest\032\014.rpc.RcReply\"\000\0221\n\rco" +
      "mponentCtrl\022\020.rpc.CtrlRequest\032\014.rpc.RcRep" +
      "ly\"\000\022-\n\ngetVersion\022\n.rpc.Empty\032\021.rpc.Vers" +
      "ionReply\"\000\022-\n\ngetLicense\022\n.rpc.Empty\032\021.rp" +
      "c.LicenseReply\"\000\0221\n\rintracomCheck\022\n.rpc.E" +
      "mpty\032\022.rpc.IntracomReply\"\000\0224\n\020createDelet" +
      "eFile\022\017.rpc.CDFRequest\032\r.rpc.CDFReply\"\000\0220" +
      "\n\016repoShareCheck\022\016.rpc.RSRequest\032\014.rpc.RS" +
      "Reply\"\000\022,\n\010validate\022\017.rpc.ValRequest\032\r.rp" +
      "c.ValReply\"\000\0224\n\014checkLicense\022\n.rpc.Empty\032" +
      "\026.rpc.CheckLicenseReply\"\000\022B\n\024getMonitorPa" +
      "geParams\022\n.rpc.Empty\032\036.rpc.MonitorPagePa" +
      "ramsResponse\022^\n\025monitorGraphCollector\022!.r" +
      "pc.MonitorGraphCollectorRequest\032\".rpc.Mo" +
      "nitorGraphCollectorResponse\022/\n\renableDis" +
      "able\022\016.rpc.EDRequest\032\014.rpc.EDReply\"\000\022[\n\024" +
      "monitorStatCollector\022 .rpc.MonitorStatCol" +
      "lectorRequest\032!.rpc.MonitorStatCollector" +
      "Response\0223\n\007checkIP\022\023.rpc.CheckIPRequest" +
      "\032\021.rpc.CheckIPReply\"\000\022<\n\ncheckMySQL\022\026.rpc" +
      ".CheckMySQLRequest\032\024.rpc.CheckMySQLReply" +
      "\"\000\022?\n\013checkTomcat\022\027.rpc.CheckTomcatReques" +
      "t\032\025.rpc.CheckTomcatReply\"\000B<\n&com.calretro.p" +
      "acs.serverrole.generatedB\020HyperDirectorRP" +
      "CP\001b\006proto3"
    };
    // Parses the text into a FileDescriptor. The empty array means no other descriptor file is
    // linked in, so every type the text refers to must be defined within it. A parse or validation
    // failure throws inside the static initializer, which leaves the class unusable; later uses
    // get NoClassDefFoundError.
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        });
    // getMessageTypes lists top-level messages in declaration order, so index 0 is the first one
    // declared. Each later lookup takes the next index, and the indices must follow the order in
    // the descriptor text, or a descriptor would be paired with another type's field names.
    internal_static_rpc_Empty_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // An empty name array matches a type with no fields. Accessors are resolved from the names
    // later, when the table is first initialized for a message class, so a misspelled or missing
    // name surfaces then rather than here.
    internal_static_rpc_Empty_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_Empty_descriptor,
        new String[] { });
    // Config is the camel-case name of this type's one field; reflective get and set calls on the
    // message class are located by prefixing that name, as in getConfig.
    internal_static_rpc_UpdateRequest_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_rpc_UpdateRequest_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_UpdateRequest_descriptor,
        new String[] { "Config", });
    internal_static_rpc_RegRequest_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_rpc_RegRequest_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_RegRequest_descriptor,
        new String[] { "Hostname", "LocalConfig", });
    internal_static_rpc_RegReply_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_rpc_RegReply_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_RegReply_descriptor,
        new String[] { "Config", });
    internal_static_rpc_RcRequest_descriptor =
      getDescriptor().getMessageTypes().get(4);
    // Names are matched to fields by position. Command, Parameters, Verbose and Color map to the
    // type's first through fourth fields, so reordering this array would bind an accessor to the
    // wrong field.
    internal_static_rpc_RcRequest_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_RcRequest_descriptor,
        new String[] { "Command", "Parameters", "Verbose", "Color", });
    internal_static_rpc_RcReply_descriptor =
      getDescriptor().getMessageTypes().get(5);
    internal_static_rpc_RcReply_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_RcReply_descriptor,
        new String[] { "ExitCode", "Output", "Error", });
    internal_static_rpc_CtrlRequest_descriptor =
      getDescriptor().getMessageTypes().get(6);
    // Same four-slot layout as the table above but in a different order, with Component first; the
    // names must follow this type's own field order, not the previous type's.
    internal_static_rpc_CtrlRequest_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_CtrlRequest_descriptor,
        new String[] { "Component", "Command", "Parameters", "Verbose", });
    internal_static_rpc_VersionReply_descriptor =
      getDescriptor().getMessageTypes().get(7);
    // Six names, so the descriptor at index 7 must declare exactly six fields in this order.
    internal_static_rpc_VersionReply_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_VersionReply_descriptor,
        new String[] { "Server", "Viewer", "Plugin", "Asroot", "Platform", "Paas", });
    internal_static_rpc_LicenseReply_descriptor =
      getDescriptor().getMessageTypes().get(8);
    // Eight names for the type at index 8. Plugins here is a different field from the Plugins name
    // in the table at index 19, because each table is resolved only against its own descriptor.
    internal_static_rpc_LicenseReply_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_LicenseReply_descriptor,
        new String[] { "Services", "Siteid", "Plugins", "Devicesnum", "Ordersnum", "Usersnum", "Studiesnum", "Error", });
    internal_static_rpc_IntracomReply_descriptor =
      getDescriptor().getMessageTypes().get(9);
    internal_static_rpc_IntracomReply_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_IntracomReply_descriptor,
        new String[] { "Message", });
    internal_static_rpc_CDFRequest_descriptor =
      getDescriptor().getMessageTypes().get(10);
    internal_static_rpc_CDFRequest_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_CDFRequest_descriptor,
        new String[] { "Folder", "File", "Create", });
    internal_static_rpc_CDFReply_descriptor =
      getDescriptor().getMessageTypes().get(11);
    internal_static_rpc_CDFReply_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_CDFReply_descriptor,
        new String[] { "Error", });
    internal_static_rpc_RSRequest_descriptor =
      getDescriptor().getMessageTypes().get(12);
    internal_static_rpc_RSRequest_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_RSRequest_descriptor,
        new String[] { "File", "Origmounts", "Verbose", });
    internal_static_rpc_RSReply_descriptor =
      getDescriptor().getMessageTypes().get(13);
    internal_static_rpc_RSReply_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_RSReply_descriptor,
        new String[] { "Error", "Message", });
    internal_static_rpc_ValRequest_descriptor =
      getDescriptor().getMessageTypes().get(14);
    internal_static_rpc_ValRequest_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_ValRequest_descriptor,
        new String[] { "Param", });
    internal_static_rpc_ValReply_descriptor =
      getDescriptor().getMessageTypes().get(15);
    internal_static_rpc_ValReply_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_ValReply_descriptor,
        new String[] { "Error", "Result", });
    // This parent is assigned before its two nested lookups below. Those lookups read this field
    // directly instead of calling getDescriptor, so moving them above this line would dereference
    // null.
    internal_static_rpc_MonitorPageParamsResponse_descriptor =
      getDescriptor().getMessageTypes().get(16);
    internal_static_rpc_MonitorPageParamsResponse_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_MonitorPageParamsResponse_descriptor,
        new String[] { "PostprocessorMap", "PartitionMap", });
    // Nested indices count within the parent only, so this index 0 is the first type declared
    // inside the message at index 16, not the file's first message.
    internal_static_rpc_MonitorPageParamsResponse_PostprocessorMapEntry_descriptor =
      internal_static_rpc_MonitorPageParamsResponse_descriptor.getNestedTypes().get(0);
    // Key and Value are this nested type's two field names, the same pair used by the other two
    // nested types in this block.
    internal_static_rpc_MonitorPageParamsResponse_PostprocessorMapEntry_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_MonitorPageParamsResponse_PostprocessorMapEntry_descriptor,
        new String[] { "Key", "Value", });
    // Index 1 inside the same parent. Nested numbering restarts for each parent, as the lookup
    // under the message at index 24 shows by using index 0 again.
    internal_static_rpc_MonitorPageParamsResponse_PartitionMapEntry_descriptor =
      internal_static_rpc_MonitorPageParamsResponse_descriptor.getNestedTypes().get(1);
    internal_static_rpc_MonitorPageParamsResponse_PartitionMapEntry_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_MonitorPageParamsResponse_PartitionMapEntry_descriptor,
        new String[] { "Key", "Value", });
    // Top-level numbering resumes at 17 after the nested lookups, because nested types take no
    // positions in getMessageTypes.
    internal_static_rpc_MonitorGraphCollectorRequest_descriptor =
      getDescriptor().getMessageTypes().get(17);
    internal_static_rpc_MonitorGraphCollectorRequest_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_MonitorGraphCollectorRequest_descriptor,
        new String[] { "HostId", "SelectedStats", "StatDateString", "Reload", });
    internal_static_rpc_MonitorGraphCollectorResponse_descriptor =
      getDescriptor().getMessageTypes().get(18);
    internal_static_rpc_MonitorGraphCollectorResponse_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_MonitorGraphCollectorResponse_descriptor,
        new String[] { "Result", });
    internal_static_rpc_CheckLicenseReply_descriptor =
      getDescriptor().getMessageTypes().get(19);
    // Nine names for the type at index 19; Plugins is resolved against this type's eighth field.
    internal_static_rpc_CheckLicenseReply_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_CheckLicenseReply_descriptor,
        new String[] { "Ct", "UserCount", "DeviceCount", "Flags", "StudyCount", "OrderCount", "FarmServerCount", "Plugins", "Exception", });
    internal_static_rpc_PluginData_descriptor =
      getDescriptor().getMessageTypes().get(20);
    // Eleven names, the most of any table here; all eleven must line up with the fields of the
    // type at index 20.
    internal_static_rpc_PluginData_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_PluginData_descriptor,
        new String[] { "Name", "ShortName", "Version", "Vendor", "MaxUser", "Ipaddress", "Installer", "PluginFile", "IsFree", "IsLicenseOnly", "IsEnabled", });
    internal_static_rpc_EDRequest_descriptor =
      getDescriptor().getMessageTypes().get(21);
    internal_static_rpc_EDRequest_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_EDRequest_descriptor,
        new String[] { "Serverid", "IsEnable", });
    internal_static_rpc_EDReply_descriptor =
      getDescriptor().getMessageTypes().get(22);
    internal_static_rpc_EDReply_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_EDReply_descriptor,
        new String[] { "Error", });
    internal_static_rpc_MonitorStatCollectorRequest_descriptor =
      getDescriptor().getMessageTypes().get(23);
    // Three names against four in the index 17 table above, which also lists StatDateString; each
    // list must match its own descriptor's field count.
    internal_static_rpc_MonitorStatCollectorRequest_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_MonitorStatCollectorRequest_descriptor,
        new String[] { "HostId", "SelectedStats", "Reload", });
    internal_static_rpc_MonitorStatCollectorResponse_descriptor =
      getDescriptor().getMessageTypes().get(24);
    internal_static_rpc_MonitorStatCollectorResponse_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_MonitorStatCollectorResponse_descriptor,
        new String[] { "ServerId", "MetricsName", });
    // The only nested type of the message at index 24, assigned just above. As with the index 16
    // parent, the parent field must be set first.
    internal_static_rpc_MonitorStatCollectorResponse_MetricsNameEntry_descriptor =
      internal_static_rpc_MonitorStatCollectorResponse_descriptor.getNestedTypes().get(0);
    // Key and Value again, so all three nested tables in this class share the same two-name
    // layout.
    internal_static_rpc_MonitorStatCollectorResponse_MetricsNameEntry_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_MonitorStatCollectorResponse_MetricsNameEntry_descriptor,
        new String[] { "Key", "Value", });
    internal_static_rpc_CheckIPRequest_descriptor =
      getDescriptor().getMessageTypes().get(25);
    internal_static_rpc_CheckIPRequest_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_CheckIPRequest_descriptor,
        new String[] { "Verbose", });
    internal_static_rpc_CheckIPReply_descriptor =
      getDescriptor().getMessageTypes().get(26);
    internal_static_rpc_CheckIPReply_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_CheckIPReply_descriptor,
        new String[] { "IsError", "Message", });
    internal_static_rpc_CheckMySQLRequest_descriptor =
      getDescriptor().getMessageTypes().get(27);
    internal_static_rpc_CheckMySQLRequest_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_CheckMySQLRequest_descriptor,
        new String[] { "Verbose", });
    internal_static_rpc_CheckMySQLReply_descriptor =
      getDescriptor().getMessageTypes().get(28);
    internal_static_rpc_CheckMySQLReply_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_CheckMySQLReply_descriptor,
        new String[] { "IsError", "Message", });
    internal_static_rpc_CheckTomcatRequest_descriptor =
      getDescriptor().getMessageTypes().get(29);
    internal_static_rpc_CheckTomcatRequest_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_CheckTomcatRequest_descriptor,
        new String[] { "Verbose", });
    // Index 30 is the last top-level lookup, so 31 top-level types (0 through 30) plus three
    // nested ones get a descriptor and an accessor table.
    internal_static_rpc_CheckTomcatReply_descriptor =
      getDescriptor().getMessageTypes().get(30);
    internal_static_rpc_CheckTomcatReply_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_rpc_CheckTomcatReply_descriptor,
        new String[] { "IsError", "Message", });
    // Runs last, after every descriptor and table is assigned. It resolves the feature settings
    // for every element of the file and makes them immutable, so the descriptor tree is final
    // before class initialization completes and other classes can read it.
    descriptor.resolveAllFeaturesImmutable();
  }

  // @@protoc_insertion_point(outer_class_scope)
}

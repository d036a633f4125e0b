package com.calretro.pacs.intracom.generated;

/**
 * Read-only view shared by GetPriorsResponse and its Builder, so code can read either one without
 * building.
 */
public interface GetPriorsResponseOrBuilder extends
        com.google.protobuf.MessageOrBuilder {

    /**
     * <code>.erad.intracom.rpc.ICGetPriorsRespCode respCode = 1;</code>
     * @return The enum numeric value on the wire for respCode.
     */
    int getRespCodeValue();
    /**
     * <code>.erad.intracom.rpc.ICGetPriorsRespCode respCode = 1;</code>
     * @return The respCode.
     */
    ICGetPriorsRespCode getRespCode();

    /**
     * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
     */
    java.util.List<PriorData>
    getPriorPropsList();
    /**
     * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
     */
    PriorData getPriorProps(int index);
    /**
     * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
     */
    int getPriorPropsCount();
    /**
     * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
     */
    java.util.List<? extends PriorDataOrBuilder>
    getPriorPropsOrBuilderList();
    /**
     * <code>repeated .erad.intracom.rpc.PriorData priorProps = 2;</code>
     */
    PriorDataOrBuilder getPriorPropsOrBuilder(
            int index);
}

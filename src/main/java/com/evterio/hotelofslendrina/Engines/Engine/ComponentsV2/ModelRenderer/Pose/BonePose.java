package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Pose;

import java.io.Serializable;

/**
 * One bone of a Pose's hierarchy.
 */
public class BonePose implements Serializable {
}

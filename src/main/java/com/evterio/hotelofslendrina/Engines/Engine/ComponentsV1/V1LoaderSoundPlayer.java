package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import java.io.Serializable;

/**
 * Old sound player entry. It has no current counterpart, so upgrading an object drops it.
 */
@Deprecated
public class V1LoaderSoundPlayer implements Serializable {
}

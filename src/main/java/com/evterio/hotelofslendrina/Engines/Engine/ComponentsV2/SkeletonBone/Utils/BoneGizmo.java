/*
 * Groups one bone's debug gizmos: a pivot sphere, a target sphere, the bone and a list of
 * bias-step gizmos. setCameraAttach gives the three single gizmos a camera and turns their gizmo
 * rendering on. destroy tears every gizmo down, then leaves the fields null and the list empty.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkeletonBone.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ComponentUtils.ComponentGizmo;

import java.util.ArrayList;

public class BoneGizmo {

    public ComponentGizmo pivotSphere;
    public ComponentGizmo targetSphere;
    public ComponentGizmo bone;
    /**
     * Created eagerly so destroy can loop and clear without a null check; entries may be null.
     */
    public ArrayList<ComponentGizmo> biasSteps = new ArrayList<>();

    /**
     * Skips any gizmo that is null or has no renderer; bias-step gizmos get no camera here.
     */
    public void setCameraAttach(Camera camera) {
        // pivot sphere gizmo
        if (pivotSphere != null && pivotSphere.gizmoRenderer != null) {
            pivotSphere.gizmoRenderer.setCameraAttachment(camera);
            pivotSphere.gizmoRenderer.setRenderHasGizmo(true);
        }
        // targetSphere gizmo
        if (targetSphere != null && targetSphere.gizmoRenderer != null) {
            targetSphere.gizmoRenderer.setCameraAttachment(camera);
            targetSphere.gizmoRenderer.setRenderHasGizmo(true);
        }

        // bone gizmo
        if (bone != null && bone.gizmoRenderer != null) {
            bone.gizmoRenderer.setCameraAttachment(camera);
            bone.gizmoRenderer.setRenderHasGizmo(true);
        }

    }

    public void destroy() {

        // pivot sphere model gizmo
        if (pivotSphere != null) {
            pivotSphere.destroy();
        }
        pivotSphere = null;

        // target sphere gizmo
        if (targetSphere != null) {
            targetSphere.destroy();
        }
        targetSphere = null;

        // bone gizmo
        if (bone != null) {
            bone.destroy();
        }
        bone = null;

        // lets destroy bias gizmos
        for (ComponentGizmo biasGizmos : biasSteps) {
            if (biasGizmos != null) {
                biasGizmos.destroy();
            }
        }
        // Dropping the destroyed entries keeps a second destroy call from destroying them again.
        biasSteps.clear();
    }
}

package mellevex.reflectioninterface;

import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.exception.EPException;

import mellevex.dcprocessing.PriorRetrieveManager;
import mellevex.util.Helper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public class GetPriorRelevancy {

    /**
     * Return the prior relevancy values for the given studies, computed by the implementation loaded via reflection.
     *
     * @param studies the given studies
     * @param wsDev   the given webservice device
     * @return a map with key: study1, value: the map of prior study keys with its relevance factors
     * @throws EPException if the implementation can't be called or fails
     */
    public static Map<PriorRetrieveManager.StudyKey, Map<PriorRetrieveManager.StudyKey, Integer>> getPriorRelevancy(Set<PriorRetrieveManager.StudyKey> studies, WebserviceDevice wsDev) throws EPException {
        try {
            // The implementation is found by name at each call; a missing class or method becomes
            // an EPException.
            Method m = Class.forName("com.calretro.iface.reflection.GetPriorRelevancyImpl").getMethod("getPriorRelevancy", Set.class, WebserviceDevice.class);

            @SuppressWarnings("unchecked")
			Map<PriorRetrieveManager.StudyKey, Map<PriorRetrieveManager.StudyKey, Integer>> result = (Map<PriorRetrieveManager.StudyKey, Map<PriorRetrieveManager.StudyKey, Integer>>) m.invoke(null, studies, wsDev);

            return result;
        } catch (IllegalAccessException | IllegalArgumentException | NoSuchMethodException | SecurityException | ClassNotFoundException e) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        } catch (InvocationTargetException e) {
            Throwable th = e.getCause();
            if (th == null) {
                Helper.ERRORLOG("InvocationTargetException without a cause :(");
                Helper.defaultCatch(e);
                throw new EPException(e);
            }

            Helper.defaultCatch(th);

            if (th instanceof Exception) {
                throw EPException.toEPException((Exception) th);
            }

            // Errors that are not Exceptions are wrapped, because EPException.toEPException
            // accepts only Exception.
            throw new EPException(new Exception(th));
        }
    }

}

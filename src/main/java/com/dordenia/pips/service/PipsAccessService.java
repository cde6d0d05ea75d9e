/*
 * Exposes the information-base operations as a bus service. Each public method takes a response
 * object and an incoming message, pulls the "request" JSONObject out of Info, hands it to one
 * singleton accessor, and passes the accessor's result into RetPackage through append. Most
 * operations go to InfosnippetAccessor. The exceptions are getPercnode, which goes to
 * PIPSStrucAccessor; fetchAnnotations, which goes to GlobalInfoAccessor; and searchInfoSnippets,
 * which goes to PIPSSearchEngine. The methods return void and the class declares no fields of its
 * own, so RetPackage is the only output of a call. Any exception becomes returncode -3 with the
 * exception text in returnmsg, and only a failure to write those fields goes to the log.
 */
package com.dordenia.pips.service;

import com.dordenia.pips.business.access.InfosnippetAccessor;
import com.dordenia.pips.business.access.PIPSStrucAccessor;
import com.dordenia.pips.business.inner.PIPSSearchEngine;
import com.dordenia.pips.business.summary.GlobalInfoAccessor;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

/**
 * @por 信息库实体接口
 */
public class PipsAccessService extends ServiceListenerBase {

    /**
     * Passes the service name and a Chinese description to ServiceListenerBase; this class itself
     * keeps neither string.
     */
    public PipsAccessService() {
        super("PipsAccessService", "信息库实体访问");
    }

    /**
     * The only operation routed to PIPSStrucAccessor; every other method below follows the same
     * read, delegate, append and error shape.
     */
    public void getPercnode(JSONObject RetPackage, JSONObject Info) {
        try {
            // The cast throws ClassCastException when "request" holds anything other than a
            // JSONObject, and the catch below turns that into returncode -3 instead of letting it
            // reach the caller.
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = PIPSStrucAccessor.getInstance().getPercnode(requestdata);
            // Because the method returns void, the accessor's result reaches the caller only
            // through this append into RetPackage.
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                // -3 covers an exception raised anywhere in the try block, whether in reading the
                // request, in the accessor or in the append. Every method in this class uses the
                // same code, so callers cannot tell the operations' failures apart by returncode.
                RetPackage.put("returncode", -3);
                // returnmsg holds the text OriLog.logStack builds from the exception, so the
                // caller receives the exception details rather than a fixed message.
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                // Reached only when writing the error fields itself fails. RetPackage may then
                // lack returnmsg or both error fields, and the failure shows only in this class's
                // log.
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }


    /**
     * Routed to InfosnippetAccessor.getInfoSnippetFormat, with the request passed through
     * unchanged.
     */
    public void getInfoSnippetFormat(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = InfosnippetAccessor.getInstance().getInfoSnippetFormat(requestdata);
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }


    /**
     * Routed to GlobalInfoAccessor rather than the info-snippet accessor used by its neighbours;
     * failures still surface as returncode -3.
     */
    public void fetchAnnotations(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = GlobalInfoAccessor.getInstance().fetchAnnotations(requestdata);
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }

    /**
     * Delegates to InfosnippetAccessor.getInfoSnippet; no request field is checked here, so
     * whatever the accessor validates or throws decides the outcome.
     */
    public void getInfoSnippet(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = InfosnippetAccessor.getInstance().getInfoSnippet(requestdata);
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }

    /**
     * Delegates to InfosnippetAccessor.getUnstructData with the same error mapping as the other
     * operations.
     */
    public void getUnstructData(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = InfosnippetAccessor.getInstance().getUnstructData(requestdata);
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }


    /**
     * Delegates to InfosnippetAccessor.initInfoSnippet; nothing here enforces that it runs before
     * createInfoSnippet.
     */
    public void initInfoSnippet(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = InfosnippetAccessor.getInstance().initInfoSnippet(requestdata);
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }


    /**
     * Delegates creation to InfosnippetAccessor.createInfoSnippet; an exception from the accessor
     * leaves only the -3 fields in RetPackage.
     */
    public void createInfoSnippet(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = InfosnippetAccessor.getInstance().createInfoSnippet(requestdata);
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }


    /**
     * Delegates to InfosnippetAccessor.updateInfoSnippet, passing the request through unchanged.
     */
    public void updateInfoSnippet(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = InfosnippetAccessor.getInstance().updateInfoSnippet(requestdata);
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }

    /**
     * Delegates to InfosnippetAccessor.deleteInfoSnippet; restoreInfoSnippet below goes to the
     * same accessor.
     */
    public void deleteInfoSnippet(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = InfosnippetAccessor.getInstance().deleteInfoSnippet(requestdata);
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }


    /**
     * Delegates to InfosnippetAccessor.restoreInfoSnippet, the counterpart of deleteInfoSnippet.
     */
    public void restoreInfoSnippet(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = InfosnippetAccessor.getInstance().restoreInfoSnippet(requestdata);
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }


    /**
     * Delegates to InfosnippetAccessor.lookISLists.
     */
    public void lookISLists(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = InfosnippetAccessor.getInstance().lookISLists(requestdata);
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }

    /**
     * The only operation routed to PIPSSearchEngine instead of an accessor class.
     */
    public void searchInfoSnippets(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = PIPSSearchEngine.getInstance().searchInfoSnippets(requestdata);
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }



    /**
     * The service method is lookInfoSnippets but the accessor method is lookInfosnippets with a
     * lower-case s, so renaming either side means keeping the two in step.
     */
    public void lookInfoSnippets(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = InfosnippetAccessor.getInstance().lookInfosnippets(requestdata);
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }

    /**
     * Delegates to InfosnippetAccessor.saveUserLabel; deleteUserLabel below goes to the same
     * accessor.
     */
    public void saveUserLabel(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = InfosnippetAccessor.getInstance().saveUserLabel(requestdata);
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }


    /**
     * Delegates to InfosnippetAccessor.deleteUserLabel.
     */
    public void deleteUserLabel(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = InfosnippetAccessor.getInstance().deleteUserLabel(requestdata);
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }


    /**
     * Delegates to InfosnippetAccessor.lookUserecords, keeping the same -3 error mapping as every
     * other operation.
     */
    public void lookUserecords(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            JSONObject responsedata = InfosnippetAccessor.getInstance().lookUserecords(requestdata);
            RetPackage.append(responsedata);
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException e1) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
            }
        }
    }
}

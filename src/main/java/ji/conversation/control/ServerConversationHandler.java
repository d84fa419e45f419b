/*
 * Serves client round trips for a conversation held on the server. importFrom takes a submitted
 * query map and finds the stored correspondence. It then either switches the correspondence to
 * another conversation definition, or turns one page of submitted field values into a response
 * document; the inherited resolve handles that document and its result is written back to the
 * client. exportTo writes a conversation definition out for a given client type. Definitions come
 * from the DefinitionSource built in initModel, and correspondences are CorrespondenceModel
 * instances flagged new on creation.
 */
package ji.conversation.control;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ji.conversation.Context;
import ji.conversation.Conversation;
import ji.conversation.Document2;
import ji.conversation.Formatter;
import ji.conversation.Page;
import ji.conversation.Section;
import ji.conversation.model.CorrespondenceModel;
import ji.conversation.model.jiConversationResponse;
import ji.conversation.model.jiQuestionResponse;
import app.util.MultiValueMap2;
import app.util.TimeoutCache;

/**
 * Allows server application to respond to Response messages from client processes
 */
public class ServerConversationHandler extends AbstractConversationControl {

    public ServerConversationHandler(String baseLocation, String logKey){
        super(baseLocation, logKey);
    }

    /**
     * Applies the result of the change to the correspondence, or loads the content
     * for the question and imports the response.
     *
     * @param responses
     * @param data contains all values supplied to server, including correspondenceId
     * @return the correspondence when the conversation was changed, otherwise null
     * @throws Exception
     */
    @Override
    public Context importFrom(OutputStream responses, Map data) throws Exception {
        MultiValueMap2 queryData = new MultiValueMap2(data);
        // The control keys correspondenceId, action and questionGroup are taken out of the query
        // data. Later lookups by field name therefore see only the remaining entries.
        String correspondenceId = queryData.removeAndGet("correspondenceId");
        if (correspondenceId==null){
            throw new Exception("No correspondenceId provided");
        }
        Context correspondence = findCorrespondence(correspondenceId);

        if (correspondence==null){
            throw new Exception("Invalid correspondence id");
        }
        // The client type stored on the correspondence picks the definition variant when the
        // conversation changes, and it is copied into the response author.
        String clientType = correspondence.getValue("clientType");
        String action = queryData.removeAndGet("action");
        String questionGroup = queryData.removeAndGet("questionGroup");
        boolean uiDataProvided = true;
        Conversation conversation = null;
        // A change action replaces the conversation: applyStyle clears the recorded answers and
        // setSaved(true) sets the preload flag. No answers are read, so the correspondence itself
        // is returned.
        if ("change".equals(action)){
            uiDataProvided = false;
            String conversationId = queryData.getString("conversationId");
            if (conversationId!=null){
                conversation = conversationFactory.open(conversationId, clientType);
                if (conversation!=null){
                    correspondence.applyStyle(conversation);
                    correspondence.setSaved(true);
                }
            }
        } else {
            conversation = correspondence.getStyle();
        }
        if (conversation== null){
            throw new Exception(correspondence.getPath() + " conversation missing from correspondence: " + correspondenceId);
        }

        if (uiDataProvided){
            if (questionGroup==null){
                throw new Exception("Missing questionGroup id.");
            }
            // questionGroup is a page index within the conversation. A value such as "2" selects
            // getChild(2), while "abc" is reported as an invalid questionGroup id.
            int groupIndex;
            try {
                groupIndex = Integer.parseInt(questionGroup);
            } catch (Exception e) {
                throw new Exception("Invalid questionGroup id:  " + questionGroup);
            }
            jiConversationResponse userData = new jiConversationResponse();

            userData.setFooter(correspondenceId);
            userData.setAuthor(clientType);
            // The version carries the page index that CorrespondenceModel.getPage later uses to
            // pick the template page; the footer carries the correspondence id.
            userData.setVersion(groupIndex);
            userData.setTitle(action);

            queryData.keySet().iterator();
            Page currentQuestion = conversation.getChild(groupIndex);
            jiQuestionResponse requestData = null;
            //create a section for each field in the definition
            List itemDefs = currentQuestion.getSections();

            // One jiQuestionResponse is added for every field defined on the page, even when no
            // value was submitted. For example, fields with patterns a and b and a query holding
            // only a=[x] give two sections: the first with headers [x], the second with none.
            for (Iterator iterator = itemDefs.iterator(); iterator.hasNext();) {
                Formatter resultField = (Formatter) iterator.next();
                String questionname = resultField.getPattern();
                requestData = new jiQuestionResponse();
                requestData.setFormatter(resultField);
                if (queryData.containsKey(questionname)){
                    //user provided value for this field
                    String[] values = queryData.getStringArray(questionname);
                    requestData.setHeaders(values);
                }
                userData.addSection((Section) requestData);
            }

            // The assembled answers go through the inherited resolve. Only a non-null result is
            // written, in the format chosen for this conversation.
            Document2 response = super.resolve(userData, correspondenceId);
            if (response!=null){
                response.write(responses, getResponseFormat(conversation));
            }
            // Answers were processed rather than the conversation changed, so null is returned to
            // the caller.
            correspondence = null;
        }
        return correspondence;
    }

    /**
     * Writes out the registered conversation markup
     *
     * @param queryData
     * @param responses
     * @throws Exception
     */
    @Override
    public void exportTo(Map queryData, OutputStream responses) throws Exception {
        // Copying into a MultiValueMap2 gives getString access to the values; putAll leaves the
        // caller's map as it was.
        MultiValueMap2 allData = new MultiValueMap2();
        allData.putAll(queryData);
        String conversationId = allData.getString("conversationId");
        String clientType = allData.getString("clientType");
        // With the DefinitionSource from initModel, a missing conversationId or clientType makes
        // open throw a LocalizedException. open either returns a conversation or throws.
        Conversation conversation = conversationFactory.open(conversationId, clientType);


        conversation.write(responses, getResponseFormat(conversation));
    }

    @Override
    protected void initModel(String baseLocation) {
        conversationFactory = new ji.conversation.model.DefinitionSource(baseLocation, logTag);
    }

    @Override
    protected Context createConversation(String theConversationId) throws Exception {
        // New correspondences are flagged new; CorrespondenceModel.setStyle clears that flag once
        // a conversation is applied.
        CorrespondenceModel rep = new CorrespondenceModel(theConversationId);
        rep.setNew(true);
        return rep;
    }

   	@Override
   	protected TimeoutCache getTimeoutConfig() {
        // The cache is named serverConversation, distinct from the local handler's
        // localConversation.
        return new TimeoutCache(10000l, "serverConversation");
	}

    @Override
    protected Document2 createResponse(Context theCorrespondence){
        // The response is keyed by the correspondence key, which CorrespondenceModel reads from
        // its response footer.
        return new jiConversationResponse(theCorrespondence.getKey());
    }

}

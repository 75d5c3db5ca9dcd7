/*
 * Drives BpmApi's static calls against BpmEngineStub served on a loopback port that the system
 * picks. The engine starts once for the whole class, and BpmApi's base URL is reset before each
 * test. Helpers start a process, list an instance's open tasks and approve a task, casting
 * JsonResult's untyped data to the model types. Instances and tasks pile up in the one engine
 * across tests, so each assertion keys on a freshly started instance or on an account that only
 * one test uses.
 */
package com.daltaza.bpmclient;

import com.daltaza.bpmclient.model.ActivitiNode;
import com.daltaza.bpmclient.model.ApproveModel;
import com.daltaza.bpmclient.model.BpmInst;
import com.daltaza.bpmclient.model.BpmTask;
import com.daltaza.bpmclient.model.JsonPageResult;
import com.daltaza.bpmclient.model.JsonResult;
import com.daltaza.bpmclient.model.PageParamsModel;
import com.daltaza.bpmclient.model.StartModel;
import com.daltaza.bpmclient.stub.BpmEngineStub;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * BpmApi against the BPM engine's stand-in, started on a free loopback port.
 */
public class BpmApiTest {

    private static BpmEngineStub engine;
    private static String baseUrl;

    @BeforeClass
    public static void startEngine() throws Exception {
        // Port 0 asks the system for a free port; getPort then reads back the one actually bound,
        // which baseUrl embeds.
        engine = new BpmEngineStub(0);
        engine.start();
        baseUrl = "http://localhost:" + engine.getPort() + BpmEngineStub.PATH;
    }

    @AfterClass
    public static void stopEngine() {
        engine.stop();
    }

    @Before
    public void setBaseUrl() {
        // BpmApi keeps the URL statically and errorsComeBackAsFailedResults points it at a wrong
        // path, so without this reset any test running after that one would hit the wrong path.
        BpmApi.setBaseUrl(baseUrl);
    }

    /**
     * Fails the test with the engine's message when the start does not succeed; the cast expects
     * BpmApi to have turned data into a BpmInst.
     */
    private static BpmInst start(String userAccount) throws Exception {
        StartModel startModel = new StartModel();
        startModel.setSolId("240000005458025");
        startModel.setUserAccount(userAccount);
        startModel.addVar("name", "alice");
        // The form data goes over as one JSON string, not as an object.
        startModel.setJsonData("{\"bos\":[{\"formKey\":\"resume\",\"data\":{\"xm\":\"张三\"}}]}");
        JsonResult result = BpmApi.startProcess(startModel);
        assertTrue(result.getMsg(), result.isSuccess());
        return (BpmInst) result.getData();
    }

    /**
     * The engine lists only open tasks, so an instance whose last task was approved gives an empty
     * list.
     */
    @SuppressWarnings("unchecked")
    private static List<BpmTask> tasks(String instId) throws Exception {
        JsonResult result = BpmApi.getTasksByInstId(instId);
        assertTrue(result.getMsg(), result.isSuccess());
        return (List<BpmTask>) result.getData();
    }

    private static JsonResult approve(String taskId) throws Exception {
        ApproveModel approveModel = new ApproveModel();
        approveModel.setTaskId(taskId);
        approveModel.setUserAccount("ann");
        approveModel.setOpinion("同意");
        return BpmApi.doNext(approveModel);
    }

    @Test
    public void startProcessGivesTheNewInstance() throws Exception {
        BpmInst inst = start("ann");
        assertFalse(inst.getInstId().isEmpty());
        assertFalse(inst.getBusKey().isEmpty());
        assertEquals("ann", inst.getCreateBy());
        // The engine builds the subject from the solution id and the account, hence a containment
        // check rather than equality.
        assertTrue(inst.getSubject(), inst.getSubject().contains("240000005458025"));
    }

    @Test
    public void getTasksByInstIdGivesTheFirstTask() throws Exception {
        BpmInst inst = start("ann");
        List<BpmTask> tasks = tasks(inst.getInstId());
        // A new instance holds exactly one open task, on the first node, assigned to the account
        // that started it.
        assertEquals(1, tasks.size());
        assertEquals("UserTask1", tasks.get(0).getKey());
        assertEquals(inst.getInstId(), tasks.get(0).getInstId());
        assertEquals("ann", tasks.get(0).getAssignee());
    }

    @Test
    public void getTasksByUserAccountGivesOnePage() throws Exception {
        // Three starts for an account no other test uses give three open tasks; page index 1 with
        // size 2 starts at item 2, so one item comes back while total stays 3.
        for (int i = 0; i < 3; i++) {
            start("分页用户");
        }
        PageParamsModel pageParams = new PageParamsModel();
        pageParams.setUserAccount("分页用户");
        pageParams.setPageIndex(1);
        pageParams.setPageSize(2);
        JsonPageResult<BpmTask> page = BpmApi.getTasksByUserAccount(pageParams);
        assertTrue(page.isSuccess());
        assertEquals(3, page.getTotal());
        assertEquals(1, page.getData().size());
        assertEquals("分页用户", page.getData().get(0).getAssignee());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getTaskOutNodesGivesTheNextNode() throws Exception {
        // A fresh instance's first task sits on UserTask1, whose single outgoing node is
        // UserTask2.
        BpmTask task = tasks(start("ann").getInstId()).get(0);
        JsonResult result = BpmApi.getTaskOutNodes(task.getId());
        List<ActivitiNode> nodes = (List<ActivitiNode>) result.getData();
        assertEquals(1, nodes.size());
        assertEquals("UserTask2", nodes.get(0).getNodeId());
        assertEquals("userTask", nodes.get(0).getNodeType());
    }

    @Test
    public void doNextMovesThroughBothTasksToTheEnd() throws Exception {
        String instId = start("ann").getInstId();
        // Approving the UserTask1 task opens a task on UserTask2; approving that one reaches the
        // end node, which creates no task, so the instance is left with no open tasks.
        assertTrue(approve(tasks(instId).get(0).getId()).isSuccess());
        List<BpmTask> tasks = tasks(instId);
        assertEquals("UserTask2", tasks.get(0).getKey());
        assertTrue(approve(tasks.get(0).getId()).isSuccess());
        assertTrue(tasks(instId).isEmpty());
    }

    @Test
    public void errorsComeBackAsFailedResults() throws Exception {
        // A default StartModel has an empty solId, which the engine must reject with a message
        // naming that field.
        StartModel noSolution = new StartModel();
        noSolution.setUserAccount("ann");
        JsonResult result = BpmApi.startProcess(noSolution);
        assertFalse(result.isSuccess());
        assertTrue(result.getMsg(), result.getMsg().contains("solId"));

        JsonResult unknownTask = approve("no-such-task");
        assertFalse(unknownTask.isSuccess());
        assertTrue(unknownTask.getMsg(), unknownTask.getMsg().contains("no-such-task"));

        JsonResult noNodes = BpmApi.getTaskOutNodes("no-such-task");
        assertFalse(noNodes.isSuccess());
        assertTrue(noNodes.getMsg(), noNodes.getMsg().contains("no-such-task"));

        // A default PageParamsModel has an empty account, which must be rejected by name.
        JsonPageResult<BpmTask> noUser = BpmApi.getTasksByUserAccount(new PageParamsModel());
        assertFalse(noUser.isSuccess());
        assertTrue(noUser.getMessage(), noUser.getMessage().contains("userAccount"));

        // A path outside the engine's context gets a bare 404, and the test expects BpmApi to pass
        // that status through as the code; the @Before method restores the URL for later tests.
        BpmApi.setBaseUrl("http://localhost:" + engine.getPort() + "/wrong/path/");
        assertEquals(404, BpmApi.startProcess(noSolution).getCode());
    }
}

/*
 * Concurrent map from job id to Job. Re-adding an id replaces its job, and takeJob and removeJob
 * both remove and return it.
 */
package app.jobs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JobRegistry {

    private Map<Integer, Job> jobMap = new ConcurrentHashMap<>();

    public Job takeJob(int jobId) {
        return jobMap.remove(jobId);
    }

    public void addJob(int id, Job job) {
        jobMap.put(id, job);
    }

    public Job removeJob(int jobId) {
        return jobMap.remove(jobId);
    }
}

package com.drarezo.coco

/**
 * What Coco is opened for, as its web module reads it ("taskType"): the group's space (Space).
 */
enum class TaskType {
    Space
}

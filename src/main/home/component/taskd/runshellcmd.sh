#!/bin/bash
# Runs a shell task of the task daemon (TaskObject.runShellscript):
#   runshellcmd.sh -r <retry> -A|-R|-C|-O|-L [-j <job> -u <subjob>] <script> [arguments...]
# -A prints the task's info for the daemon: "resources###<names>###displayname###<name>".
# -R runs the script with its arguments; its exit code is the task's result (0 done, 1..124 retry
#    later as TaskThread reads it, above 124 failed).
# -C (cleanup after success), -O (batch open) and -L (batch close) have nothing to do for a plain script.
retry=0 mode= job= subjob=
while [ $# -gt 0 ]; do
    case "$1" in
        -r) retry=$2; shift 2 ;;
        -j) job=$2; shift 2 ;;
        -u) subjob=$2; shift 2 ;;
        -A|-R|-C|-O|-L) mode=$1; shift ;;
        *) break ;;
    esac
done
[ $# -gt 0 ] || { echo "usage: $0 -r retry -A|-R|-C|-O|-L [-j job -u subjob] script [args]" >&2; exit 125; }
script=$1; shift
case "$mode" in
    -A) echo "resources###System###displayname###$(basename "$script") $*" ;;
    -R) TASK_RETRY=$retry TASK_JOBID=$job TASK_SUBJOBID=$subjob exec "$script" "$@" ;;
    *) exit 0 ;;
esac

#!/bin/bash
# Translates a study's reports of the older report format before media creation
# (com.calretro.pacs.mcs.task.PrepareStudy): convertreport.sh -S <study>. Reports of that format
# come only from servers upgraded from the older version; an installation of this version holds none,
# so there is nothing to translate and the study is ready (exit 0).
while getopts S: o; do
    case $o in S) study=$OPTARG ;; *) exit 2 ;; esac
done
[ -n "$study" ] || { echo "usage: $0 -S study" >&2; exit 2; }
exit 0

package com.velrotor.reader.utilities
